package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.d0
import kotlinx.coroutines.flow.FlowCollector

class NestedSetValueCollector(
    private val state: d0<Any?>,
) : FlowCollector<Any?> {
    /**
     * Each emission, null included, overwrites state.value with no equality check.
     */
    override suspend fun emit(value: Any?) {
        state.value = value
    }
}
