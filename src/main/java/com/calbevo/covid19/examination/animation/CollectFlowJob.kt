package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.d0
import kotlinx.coroutines.flow.Flow

internal class CollectFlowJob(
    private val flow: Flow<Any?>,
    private val state: d0<Any?>,
) {
    /**
     * Suspends until the flow completes, writing every emission into state.
     */
    suspend fun run() {
        flow.collect(NestedSetValueCollector(state))
    }
}
