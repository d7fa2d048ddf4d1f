/*
 * Shows the fixed title "Select workout" in the h2 style, with only its color replaced by the
 * theme text color.
 */
package com.calbevo.activities.workout.select

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens

internal val SelectWorkoutTitle: @Composable () -> Unit = {
    Text(
        text = "Select workout",
        style = AppTypography.typography.h2.copy(color = ThemeTokens.TextColor),
    )
}
