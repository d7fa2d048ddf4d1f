/*
 * Copies each value the flow emits into the MutableState and suspends until the flow completes.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

suspend fun <T> collectFlowAsState( flow: Flow<T>, context: CoroutineContext, state: MutableState<T> ) {
    // Switching context only when a non-empty one is given leaves collection on the caller's
    // context otherwise.
    if (context != EmptyCoroutineContext) {
        withContext(context) { flow.collect { state.value = it } }
    } else {
        flow.collect { state.value = it }
    }
}
