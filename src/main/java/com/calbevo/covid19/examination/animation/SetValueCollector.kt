package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.d0
import kotlinx.coroutines.flow.FlowCollector

class SetValueCollector(
    private val state: d0<Any?>,
) : FlowCollector<Any?> {
    /**
     * Stores every emitted value, null included, replacing the previous state value.
     */
    override suspend fun emit(value: Any?) {
        state.value = value
    }
}
