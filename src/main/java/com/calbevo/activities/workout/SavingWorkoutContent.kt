/*
 * Shows a 32 dp progress spinner above the saving-workout text, inside 20 dp of padding, with a 16
 * dp gap between them. Arrangement.Bottom pushes both to the bottom of whatever height the column
 * is given, and with no extra height they simply stack.
 */
package com.calbevo.activities.workout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

internal object SavingWorkoutContent {
    @Composable
    operator fun invoke() {
        // Alignment.Start keeps the spinner and its label flush left instead of centred.
        Column(
            modifier = Modifier.padding(20.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Bottom
        ) {
            CircularProgressIndicator(modifier = Modifier.size(32.dp))
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.saving_workout),
                color = ThemeTokens.baseContent,
                style = AppTypography.sectionHeader()
            )
        }
    }
}
