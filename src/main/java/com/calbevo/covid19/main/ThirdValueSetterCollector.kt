/*
 * Flow collector that overwrites the held state's value with each emission.
 */
package com.calbevo.covid19.main

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class ThirdValueSetterCollector(
    private val state: MutableState<*>
) : FlowCollector<Any?> {
    /**
     * The cast is unchecked, so emitted values must match the state's type.
     */
    override suspend fun emit(value: Any?) {
        (state as MutableState<Any?>).value = value
    }
}
