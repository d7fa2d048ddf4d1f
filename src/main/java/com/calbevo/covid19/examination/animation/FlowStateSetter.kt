/*
 * Collector used when no context switch is needed; it overwrites the state on every emission and
 * keeps no history.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Writes each collected value into [stateHolder].
 */
class FlowStateSetter(private val stateHolder: MutableState<Any?>) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        stateHolder.value = value
    }

}
