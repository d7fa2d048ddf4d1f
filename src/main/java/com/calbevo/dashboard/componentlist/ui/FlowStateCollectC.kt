package com.calbevo.dashboard.componentlist.ui

import androidx.compose.runtime.d0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [flow] items into the Compose [state].
 */
internal class FlowStateCollectC(
	private val flow: Flow<Any>,
	private val state: d0<Any>,
) : suspend (CoroutineScope) -> Unit {
	/**
	 * Suspends until the flow ends or the coroutine is cancelled.
	 */
	override suspend fun invoke(scope: CoroutineScope) {
		flow.collect(StateValueSetterXB(state))
	}

	class StateValueSetterXB(
		private val state: d0<Any>,
	) : FlowCollector<Any> {
		/**
		 * Each emission replaces the previous state value.
		 */
		override suspend fun emit(value: Any) {
			state.value = value
		}
	}
}
