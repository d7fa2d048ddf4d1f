package app.login

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import com.calbevo.theme.AppTypography
import com.calbevo.theme.CalbevoColors
import com.calbevo.theme.ThemeTokens

// The theme's styles and colours under the names the code-login screen calls them by.

internal val AppTypography.current: AppTypography get() = this

internal val AppTypography.button: TextStyle get() = actionLabel

/** The code and identifier fields. */
internal val AppTypography.input: TextStyle get() = title

internal val ThemeTokens.Default: ThemeTokens get() = this

internal fun ThemeTokens.getColors(): CalbevoColors = colors

/** The login texts' blue: the aidmed colour scheme's background blue. */
internal val CalbevoColors.blue: Color get() = backgroundColor

@Composable
internal fun ThemeTokens.linkColor(): Color = linkColor
