/*
 * Mirrors a flow into a Compose MutableState: each emitted value replaces state.value, and run
 * suspends until collection ends.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CollectAsStateJob(
    private val context: CoroutineContext,
    private val flow: Flow<Any?>,
    private val state: MutableState<Any?>,
) {
    suspend fun run() {
        // The coroutine switches into the supplied context only when that context is non-empty;
        // otherwise the flow is collected in the caller's own context.
        if (context != EmptyCoroutineContext) {
            withContext(context) {
                NestedCollectFlowJob(flow, state).run()
            }
        } else {
            flow.collect(StateValueSetter(state))
        }
    }
}
