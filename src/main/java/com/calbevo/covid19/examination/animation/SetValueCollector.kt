/*
 * Flow collector that writes each emitted value, null included, into the MutableState.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class SetValueCollector(
    private val state: MutableState<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        state.value = value
    }
}
