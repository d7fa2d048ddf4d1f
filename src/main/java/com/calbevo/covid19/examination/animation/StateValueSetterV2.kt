package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.d0
import kotlinx.coroutines.flow.FlowCollector

class StateValueSetterV2(
    private val state: d0<Any?>,
) : FlowCollector<Any?> {
    /**
     * Every emission replaces state.value, including null and repeated values.
     */
    override suspend fun emit(value: Any?) {
        state.value = value
    }
}
