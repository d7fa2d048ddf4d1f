/*
 * Wraps SavingWorkoutContent in a Material Surface that is shaped and clipped by the theme's
 * surfaceShape.
 */
package com.calbevo.activities.workout

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import com.calbevo.theme.surfaceShape

internal val WorkoutSurfaceContent: @Composable () -> Unit = {
    Surface(shape = surfaceShape, content = { SavingWorkoutContent() })
}
