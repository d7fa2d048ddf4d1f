/*
 * Adapts a MutableState into a FlowCollector. Each emitted value overwrites the state, so it holds
 * only the latest value.
 */
package com.calbevo.covid19.examination

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class FlowStateSetterU<T>(private val state: MutableState<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        state.value = value
    }
}
