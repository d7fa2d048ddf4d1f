/*
 * Shows the enable_location string as text inside a row-scoped slot.
 */
package com.calbevo.activities.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.aidmed.R

/**
 * Because its receiver is RowScope, it can be passed directly as the content lambda of any
 * composable that lays out its content in a Row.
 */
internal val WorkoutEnableLocationText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.enable_location))
}
