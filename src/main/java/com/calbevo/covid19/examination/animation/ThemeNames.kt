/*
 * Each alias forwards straight to one theme token or typography style and holds no state, so
 * changing a token here changes every card that uses the alias.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ColorPalette
import com.calbevo.theme.ThemeTokens

// The theme's tokens under the names the examination cards call them by. The colours keep the
// cards' texts readable on the card surface in both flavours.

internal fun ColorPalette.cardModifier(modifier: Modifier): Modifier =
    with(ThemeTokens) { modifier.cardModifier() }

/**
 * background returns the card surface token, which NasalCannulaPanel paints behind its column.
 */
@Composable
internal fun ColorPalette.background(): Color = ThemeTokens.cardSurfaceColor

@Composable
internal fun ColorPalette.primary(): Color = ThemeTokens.primaryColor

@Composable
internal fun ColorPalette.secondary(): Color = ThemeTokens.secondaryTextColor

/**
 * Inside this extension, typography resolves to AppTypography's own property, the same object that
 * HelpChoiceDialog imports directly.
 */
internal fun AppTypography.typography(): Typography = typography

/** Card titles. */
internal val Typography.title: TextStyle get() = h2

/** Captions under the values. */
internal val Typography.label: TextStyle get() = caption

/** The large SpO2 value. */
internal val Typography.display: TextStyle get() = h1
