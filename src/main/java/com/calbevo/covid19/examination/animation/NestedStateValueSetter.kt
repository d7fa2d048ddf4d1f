/*
 * Flow collector whose emit overwrites the MutableState's value, so readers of the state see each
 * new emission.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class NestedStateValueSetter(
    private val state: MutableState<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        state.value = value
    }
}
