/*
 * Writes each emitted non-null value into the given MutableState, replacing the previous value.
 */
package com.calbevo.activities.workout

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class WorkoutStateCollectorQB(
    private val state: MutableState<Any>,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        state.value = value
    }
}
