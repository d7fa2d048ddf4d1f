/*
 * Gives the ECG group screen its colours, typography and temperature unit through small adapters
 * over ThemeTokens, AppTypography and CalbevoApplication, so the screen's code reads them under
 * its own names.
 */
package com.calbevo.activities.selectecggroup

import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.calbevo.CalbevoApplication
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens

/** The theme colours under the names this screen uses. */
internal object AppColorsInstance {
    @Composable
    fun backgroundColor(): Color = ThemeTokens.baseBackground

    val cardBackground: Color
        @Composable get() = ThemeTokens.cardBackground

    @Composable
    fun getPrimaryColor(): Color = ThemeTokens.primaryColor

    @Composable
    fun getSecondaryColor(): Color = ThemeTokens.secondaryColor
}

internal fun AppTypography.getTypography(): Typography = typography

/**
 * Reads the application's isTemperatureFahrenheit on every access.
 */
internal val CalbevoApplication.isFahrenheitPreferred: Boolean
    get() = isTemperatureFahrenheit
