/*
 * Writes every value the collected flow emits into the shared Compose MutableState, so each
 * emission replaces the previous value.
 */
package com.calbevo.dashboard.componentlist.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class EighthNestedValueCollector(
    private val state: MutableState<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        state.value = value
    }
}
