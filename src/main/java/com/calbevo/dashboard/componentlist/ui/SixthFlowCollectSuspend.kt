/*
 * Collects the flow into state through a SixthNestedValueCollector, suspending until the flow
 * completes, fails or is cancelled.
 */
package com.calbevo.dashboard.componentlist.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow

class SixthFlowCollectSuspend(
    private val flow: Flow<Any?>,
    private val state: MutableState<Any?>,
) {
    suspend fun collectFlow() {
        flow.collect(SixthNestedValueCollector(state))
    }
}
