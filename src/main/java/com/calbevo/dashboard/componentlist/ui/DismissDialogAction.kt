/*
 * Sets the shared Boolean state to false first, so onDismiss runs with it already cleared.
 */
package com.calbevo.dashboard.componentlist.ui

import androidx.compose.runtime.MutableState

internal class DismissDialogAction(
	private val state: MutableState<Boolean>,
	private val onDismiss: () -> Unit,
) : () -> Unit {
	override fun invoke() {
		state.value = false
		onDismiss()
	}
}
