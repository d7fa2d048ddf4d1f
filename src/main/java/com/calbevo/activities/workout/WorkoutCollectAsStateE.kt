/*
 * Collects a flow into a MutableState, so each value the flow emits becomes the state's current
 * value.
 */
package com.calbevo.activities.workout

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow

internal class WorkoutCollectAsStateE(
    private val flow: Flow<Any?>,
    private val state: MutableState<Any?>,
) {
    suspend fun collect() {
        // Suspends until the flow completes or the caller is cancelled, writing every emission
        // through WorkoutStateCollectorEB.
        flow.collect(WorkoutStateCollectorEB(state))
    }
}
