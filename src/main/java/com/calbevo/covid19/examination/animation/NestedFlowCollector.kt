/*
 * Collects the flow into the state through NestedStateSetter, suspending until the flow completes
 * or is cancelled.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow

internal suspend fun NestedFlowCollector(
    flow: Flow<Any?>,
    stateHolder: MutableState<Any?>
) {
    flow.collect(
        collector = NestedStateSetter(stateHolder)
    )
}
