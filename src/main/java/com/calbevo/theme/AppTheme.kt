/*
 * Wraps content in MaterialTheme with one of two Material colour sets, and supplies themed
 * building blocks: a scaffold, an alert dialog and a button. Both colour sets take primary and
 * primaryVariant from ThemeTokens.colors, which the app flavour fixes once, so the flavour sets
 * the hue and night mode only chooses between the dark and the light set. The dialog and button
 * colours come from ThemeTokens getters, which repeat the night-mode check on each composition.
 */
package com.calbevo.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.calbevo.theme.ColorPalette.greyColor
import com.calbevo.theme.Dimens.shapes

/**
 * Receiver for every isDarkThemeEnabled call in the theme code.
 */
val DEFAULT_INDEX = 0

/**
 * Built once when this file's top-level values are first read, from ThemeTokens.colors, so the
 * flavour must already be set by then.
 */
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

/**
 * The default is read during composition, so a change to system night mode recomposes with the
 * other colour set unless the caller passes a fixed value.
 */
@Composable
fun CalbevoTheme(
    isDarkThemeEnabled: Boolean = DEFAULT_INDEX.isDarkThemeEnabled(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colors = if (isDarkThemeEnabled) DARK_COLORS else LIGHT_COLORS,
        typography = AppTypography.typography,
        shapes = shapes,
        content = content
    )
}

/** Night mode as the configuration gives it, so that ApplyDarkTheme can invert a part of a screen. */
@Composable
fun Int.isDarkThemeEnabled(): Boolean = isSystemInDarkTheme()

@Composable
fun isDarkThemeEnabled(): Boolean = DEFAULT_INDEX.isDarkThemeEnabled()

val DarkThemeTextColor = Color.White
val LightThemeTextColor = ColorPalette.tealColor
val LabelColorDark = Color(0x88FFFFFF)

val dialogShape = RoundedCornerShape(16.dp)
val surfaceShape = RoundedCornerShape(16.dp)
val dialogPadding = 16.dp

/** A screen of the app's theme: the flavour's colours under a Scaffold. */
@Composable
fun ReportScaffold(content: @Composable () -> Unit) {
    CalbevoTheme {
        // The Scaffold's inner padding goes on the Column so that content is not drawn under any
        // space the Scaffold reserves.
        Scaffold(backgroundColor = ThemeTokens.baseBackground) { padding ->
            Column(Modifier.padding(padding)) { content() }
        }
    }
}

/**
 * Composes the dialog only while visible is true, so to close it the caller must set visible to
 * false, usually from onDismissRequest.
 */
@Composable
fun AppAlertDialog(
    title: @Composable () -> Unit,
    visible: Boolean,
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: @Composable () -> Unit,
    text: @Composable (() -> Unit)? = null,
) {
    if (visible) {
        AlertDialog(
            onDismissRequest = onDismissRequest,
            title = title,
            text = text,
            confirmButton = confirmButton,
            dismissButton = dismissButton,
            shape = dialogShape,
            backgroundColor = ThemeTokens.cardSurfaceColor,
            contentColor = ThemeTokens.textColor,
        )
    }
}

/**
 * Fills the width by default, and a caller's modifier replaces that default rather than adding to
 * it. The colours swap with night mode: in dark mode the background is white and the content
 * tealColor, in light mode the reverse, and a disabled button uses greyColor.
 */
@Composable
fun AppButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = ThemeTokens.primaryColor,
            contentColor = ThemeTokens.secondaryColor,
            disabledBackgroundColor = greyColor,
        ),
        content = content,
    )
}
