/*
 * Collects a flow of non-null values into a MutableState, so each emission becomes the state's
 * current value.
 */
package com.calbevo.activities.workout

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow

internal class WorkoutCollectAsStateQ(
    private val flow: Flow<Any>,
    private val state: MutableState<Any>,
) {
    suspend fun collect() {
        // Suspends until the flow completes or the caller is cancelled, writing every emission
        // through WorkoutStateCollectorQB.
        flow.collect(WorkoutStateCollectorQB(state))
    }
}
