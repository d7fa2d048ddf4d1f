/*
 * Collects the flow inside a suspend call and writes every emitted value into the shared Compose
 * state. invoke returns only when collection finishes.
 */
package com.calbevo.dashboard.componentlist.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [flow] items into the Compose [state].
 */
internal class FlowStateCollectB(
    private val flow: Flow<Any>,
    private val state: MutableState<Any>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        flow.collect(StateValueSetterWB(state))
    }

    class StateValueSetterWB(
        private val state: MutableState<Any>,
    ) : FlowCollector<Any> {
        /**
         * Assigns unconditionally, so a value equal to the last one is written again. The public
         * nested class can also be used on its own.
         */
        override suspend fun emit(value: Any) {
            state.value = value
        }
    }
}
