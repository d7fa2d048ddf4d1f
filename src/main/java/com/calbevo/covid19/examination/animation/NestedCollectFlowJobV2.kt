/*
 * Collects the flow in the calling coroutine, assigning every emitted value to the MutableState
 * until the flow completes.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow

internal class NestedCollectFlowJobV2(
    private val flow: Flow<Any?>,
    private val state: MutableState<Any?>,
) {
    suspend fun run() {
        flow.collect(NestedStateValueSetterV2(state))
    }
}
