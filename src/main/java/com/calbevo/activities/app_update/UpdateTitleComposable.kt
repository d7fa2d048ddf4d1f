/*
 * Shows the screen's fixed title text in the h2 style, recolored with the top bar text color.
 */
package com.calbevo.activities.app_update

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens

@Composable
fun UpdateTitleComposable() {
    Text(
        text = "Aktualizacja",
        style = AppTypography.typography.h2.copy(color = ThemeTokens.topBarTextColor)
    )
}
