package com.calbevo.dashboard.componentlist.ui

import com.calbevo.dashboard.PairingController

internal class PresenterStopAction(
	private val presenter: PairingController,
) : () -> Unit {
	/**
	 * Each call forwards to startFirmwareUpdate on the held controller.
	 */
	override fun invoke() {
		presenter.startFirmwareUpdate()
	}
}
