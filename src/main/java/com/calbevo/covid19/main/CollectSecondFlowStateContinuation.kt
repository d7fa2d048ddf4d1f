/*
 * Suspends until the flow completes, writing each emitted value into state through
 * NestedSecondValueSetterCollector.
 */
package com.calbevo.covid19.main

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow

private suspend fun <T> Flow<T>.CollectSecondFlowStateContinuation(state: MutableState<T>) {
    val collector = NestedSecondValueSetterCollector(state)
    collect(collector)
}
