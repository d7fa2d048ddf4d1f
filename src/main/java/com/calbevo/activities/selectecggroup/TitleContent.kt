/*
 * Shows the fixed heading text in the h2 style, recolored with the top bar text color.
 */
package com.calbevo.activities.selectecggroup

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens

internal val TitleContent: @Composable () -> Unit = {
    Text(
        "Daily Examinations",
        style = AppTypography.typography.h2.copy(color = ThemeTokens.topBarTextColor)
    )
}
