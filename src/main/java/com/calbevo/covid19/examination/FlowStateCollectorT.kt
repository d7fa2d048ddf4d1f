/*
 * Suspends while collecting the flow until it completes, writing each value into the state through
 * FlowStateSetterT.
 */
package com.calbevo.covid19.examination

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow

private suspend inline fun <T> FlowStateCollectorT(flow: Flow<T>, state: MutableState<T>) {
    flow.collect(FlowStateSetterT(state))
}
