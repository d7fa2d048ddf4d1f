/*
 * Flow collector that copies every emitted value into the MutableState, overwriting the previous
 * one.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class StateValueSetterV2(
    private val state: MutableState<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        state.value = value
    }
}
