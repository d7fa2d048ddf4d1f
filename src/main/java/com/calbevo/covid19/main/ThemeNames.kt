package com.calbevo.covid19.main

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.calbevo.models.ExaminationType
import com.calbevo.theme.ThemeTokens

// The theme's tokens and the examination types under the names the main screen calls them by.

/** The permission dialog's texts: the theme's text colour, readable on the dialog's surface. */
@Composable
internal fun ThemeTokens.getSuccessColor(): Color = textColor

@Composable
internal fun ThemeTokens.getTopBarTextColor(): Color = topBarTextColor

internal val ExaminationType.Companion.SHORT: ExaminationType get() = ExaminationType.Short

internal val ExaminationType.Companion.NIGHT: ExaminationType get() = ExaminationType.Night
