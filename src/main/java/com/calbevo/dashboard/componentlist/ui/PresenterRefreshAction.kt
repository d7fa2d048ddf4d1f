/*
 * Forwards each call to the PairingController's resetUpdateState and adds no behavior of its own.
 */
package com.calbevo.dashboard.componentlist.ui

import com.calbevo.dashboard.PairingController

internal class PresenterRefreshAction(
	private val presenter: PairingController,
) : () -> Unit {
	override fun invoke() {
		presenter.resetUpdateState()
	}
}
