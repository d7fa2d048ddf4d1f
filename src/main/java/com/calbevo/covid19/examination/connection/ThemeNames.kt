/*
 * Maps the pairing dialog's colour and shape names onto theme tokens. getHighlightColor and
 * getAccentColor both return highlightColor, so highlight and accent are always one colour, and
 * Dimens.shape is the same dialogShape the other dialogs use.
 */
package com.calbevo.covid19.examination.connection

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import com.calbevo.theme.ColorPalette
import com.calbevo.theme.Dimens
import com.calbevo.theme.ThemeTokens
import com.calbevo.theme.dialogShape

// The theme's tokens under the names the pulse-oximeter pairing dialog calls them by; the colours
// stay readable on the dialog's surface in both flavours.

@Composable
internal fun ThemeTokens.getHighlightColor(): Color = highlightColor

@Composable
internal fun ThemeTokens.getTextColor(): Color = textColor

@Composable
internal fun ThemeTokens.getAccentColor(): Color = highlightColor

internal fun ColorPalette.getGreyColor(): Color = greyColor

internal val Dimens.shape: Shape get() = dialogShape
