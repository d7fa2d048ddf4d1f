/*
 * Supplies an empty RowScope composable for row slots that should show nothing.
 */
package com.calbevo.activities.workout.select

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val ScaffoldSlotContent: @Composable RowScope.() -> Unit = {}
