/*
 * Two composable extensions on ThemeTokens that return existing theme colours unchanged, so code
 * in this package reads them through these names.
 */
package com.calbevo.covid19.main

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.calbevo.theme.ThemeTokens

// The theme's tokens under the names the main screen calls them by.

/** The permission dialog's texts: the theme's text colour, readable on the dialog's surface. */
@Composable
internal fun ThemeTokens.getDialogTextColor(): Color = textColor

@Composable
internal fun ThemeTokens.getTopBarTextColor(): Color = topBarTextColor
