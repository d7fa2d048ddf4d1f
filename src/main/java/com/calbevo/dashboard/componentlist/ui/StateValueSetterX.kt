/*
 * Writes each emitted value straight into the Compose state, so the last emission wins.
 */
package com.calbevo.dashboard.componentlist.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class StateValueSetterX(
	private val state: MutableState<Any>,
) : FlowCollector<Any> {
	override suspend fun emit(value: Any) {
		state.value = value
	}
}
