package com.calbevo.dashboard.componentlist.ui

import com.calbevo.dashboard.PairingController

internal class PresenterStartAction(
	private val presenter: PairingController,
) : () -> Unit {
	/**
	 * Each call forwards to cancelFirmwareUpdate; this class keeps no state of its own.
	 */
	override fun invoke() {
		presenter.cancelFirmwareUpdate()
	}
}
