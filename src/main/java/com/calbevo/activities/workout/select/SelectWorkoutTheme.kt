/*
 * Composable-only extension properties that expose ThemeTokens' colours under the picker's names.
 * Because the getters are @Composable, they can be read only during composition.
 */
package com.calbevo.activities.workout.select

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.calbevo.theme.ThemeTokens

// The theme colours under the names the workout picker uses.

internal val ThemeTokens.TextColor: Color
    @Composable get() = textColor

internal val ThemeTokens.TopBarTextColor: Color
    @Composable get() = topBarTextColor

internal val ThemeTokens.DividerTint: Color
    @Composable get() = dividerTint

internal val ThemeTokens.SecondaryColor: Color
    @Composable get() = secondaryColor
