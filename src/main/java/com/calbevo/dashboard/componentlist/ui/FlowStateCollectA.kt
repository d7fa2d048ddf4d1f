/*
 * Keeps a Compose state in step with a flow. invoke suspends while it collects, and the nested
 * collector copies each item into state, so readers see only the latest one.
 */
package com.calbevo.dashboard.componentlist.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [flow] items into the Compose [state].
 */
internal class FlowStateCollectA(
    private val flow: Flow<Any>,
    private val state: MutableState<Any>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        flow.collect(EighthNestedValueCollector(state))
    }

    private class EighthNestedValueCollector(
        private val state: MutableState<Any>,
    ) : FlowCollector<Any> {
        /**
         * Each emit overwrites the earlier value without comparing. The scope passed to invoke is
         * never used.
         */
        override suspend fun emit(value: Any) {
            state.value = value
        }
    }
}
