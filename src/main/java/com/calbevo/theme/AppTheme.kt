package com.calbevo.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val DEFAULT_INDEX = 0

private val DARK_COLORS = darkColors(
    primary = ThemeTokens.colors.backgroundColor,
    primaryVariant = ThemeTokens.colors.textColor,
    secondary = greyColor,
    onPrimary = Color.White,
)

private val LIGHT_COLORS = lightColors(
    primary = ThemeTokens.colors.backgroundColor,
    primaryVariant = ThemeTokens.colors.textColor,
    secondary = greyColor
)

@Composable
fun CalbevoTheme(
    isDarkThemeEnabled: Boolean = DEFAULT_INDEX.isDarkThemeEnabled(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colors = if (isDarkThemeEnabled) DARK_COLORS else LIGHT_COLORS,
        typography = AppTypography.typography,
        shapes = paddings,
        content = content
    )
}
