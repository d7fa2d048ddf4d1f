/*
 * Suspends while collecting the flow until it completes, writing each value into the state through
 * FlowStateSetterW.
 */
package com.calbevo.covid19.examination

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow

private suspend inline fun <T> FlowStateCollectorW(flow: Flow<T>, state: MutableState<T>) {
    flow.collect(FlowStateSetterW(state))
}
