/*
 * Stores every value the flow emits in the Compose state, replacing the previous one each time.
 */
package com.calbevo.dashboard.componentlist.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class StateValueSetterW(
    private val state: MutableState<Any>,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        state.value = value
    }
}
