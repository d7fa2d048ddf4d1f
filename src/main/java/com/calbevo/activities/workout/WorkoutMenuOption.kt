/*
 * Declares the workout summary's menu, which has one option that stops the training and takes its
 * title from a string resource.
 */
package com.calbevo.activities.workout

import androidx.annotation.StringRes
import com.aidmed.R

/** The options of the workout summary's menu. */
enum class WorkoutMenuOption(@StringRes val titleRes: Int) {
    STOP(R.string.stop_training)
}
