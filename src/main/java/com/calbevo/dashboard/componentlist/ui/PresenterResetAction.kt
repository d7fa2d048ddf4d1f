package com.calbevo.dashboard.componentlist.ui

import com.calbevo.dashboard.PairingController

internal class PresenterResetAction(
	private val presenter: PairingController,
) : () -> Unit {
	/**
	 * Each call forwards to checkForUpdates; the controller is the only state held.
	 */
	override fun invoke() {
		presenter.checkForUpdates()
	}
}
