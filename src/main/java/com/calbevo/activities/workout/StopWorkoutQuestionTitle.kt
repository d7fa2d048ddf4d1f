/*
 * Renders the stop-workout question in the base content colour and dialog body style;
 * WorkoutScreen.WorkoutView passes it as the title of its stop confirmation dialog.
 */
package com.calbevo.activities.workout

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

internal object StopWorkoutQuestionTitle {
    @Composable
    operator fun invoke() {
        Text(
            text = stringResource(R.string.stop_workout_question),
            color = ThemeTokens.baseContent,
            style = AppTypography.dialogBodyText()
        )
    }
}
