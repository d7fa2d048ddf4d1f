/*
 * Pipes each flow emission into a Compose MutableState, so the last value written wins, optionally
 * on another coroutine context.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Collects [flow1] into [stateHolder], switching to [context] first unless it is empty.
 */
suspend fun FlowStateCollector(
    stateHolder: MutableState<Any?>,
    context: CoroutineContext,
    flow1: Flow<Any?>
) {
    // EmptyCoroutineContext means no switch is needed; otherwise withContext suspends until the
    // flow completes.
    if (context != EmptyCoroutineContext) {
        withContext(context) {
            NestedFlowCollector(
                flow = flow1,
                stateHolder = stateHolder
            )
        }
    } else {

        flow1.collect(FlowStateSetter(stateHolder))
    }
}
