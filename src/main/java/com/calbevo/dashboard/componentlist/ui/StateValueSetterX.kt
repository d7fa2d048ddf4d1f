package com.calbevo.dashboard.componentlist.ui

import androidx.compose.runtime.d0
import kotlinx.coroutines.flow.FlowCollector

class StateValueSetterX(
	private val state: d0<Any>,
) : FlowCollector<Any> {
	/**
	 * Overwrites the state with each value; only the latest emission remains.
	 */
	override suspend fun emit(value: Any) {
		state.value = value
	}
}
