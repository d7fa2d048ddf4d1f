/*
 * Three composable getters pass the instruction screen's top bar text, divider and caption colours
 * straight through from ThemeTokens, with no logic of their own.
 */
package com.calbevo.covid19.instruction

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.calbevo.theme.ThemeTokens

// The theme's tokens under the names the instruction screen calls them by.

@Composable
internal fun ThemeTokens.getTopBarTextColor(): Color = topBarTextColor

@Composable
internal fun ThemeTokens.getDividerTint(): Color = dividerTint

@Composable
internal fun ThemeTokens.getCaptionColor(): Color = captionColor
