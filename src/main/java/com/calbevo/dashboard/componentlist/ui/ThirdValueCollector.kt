/*
 * Copies each emitted flow value, null included, into a Compose MutableState, keeping only the
 * most recent one.
 */
package com.calbevo.dashboard.componentlist.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class ThirdValueCollector(
    private val state: MutableState<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        state.value = value
    }
}
