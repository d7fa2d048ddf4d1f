/*
 * Copies each flow emission into a Compose state for as long as invoke stays suspended in collect.
 * Readers only ever see the newest item.
 */
package com.calbevo.dashboard.componentlist.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [flow] items into the Compose [state].
 */
internal class FlowStateCollectC(
	private val flow: Flow<Any>,
	private val state: MutableState<Any>,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		flow.collect(StateValueSetterXB(state))
	}

	class StateValueSetterXB(
		private val state: MutableState<Any>,
	) : FlowCollector<Any> {
		/**
		 * A plain overwrite: no filtering, buffering or ordering beyond the flow's own emission
		 * order.
		 */
		override suspend fun emit(value: Any) {
			state.value = value
		}
	}
}
