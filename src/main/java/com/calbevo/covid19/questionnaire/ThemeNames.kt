/*
 * Exposes the h6 and body1 styles of AppTypography's typography object directly on AppTypography
 * through internal extension properties.
 */
package com.calbevo.covid19.questionnaire

import androidx.compose.ui.text.TextStyle
import com.calbevo.theme.AppTypography

// The theme's text styles under the names the questionnaire calls them by.

internal val AppTypography.h6: TextStyle get() = typography.h6

internal val AppTypography.body1: TextStyle get() = typography.body1
