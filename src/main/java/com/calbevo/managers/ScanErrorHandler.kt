/*
 * Error consumer for the scan stream: it logs the error, cast to Throwable, and asks PulsoxManager
 * to scan again after its 20-second delay.
 */
package com.calbevo.managers

import com.calbevo.log.AppLogger
import io.reactivex.functions.Consumer

internal class ScanErrorHandler(
    private val pulsoxManager: PulsoxManager,
    private val connectionListener: PulsoxManager.ConnectionListener
) : Consumer<Any> {
    override fun accept(error: Any) {
        AppLogger.error("Pulsox scan failed", error as Throwable)
        pulsoxManager.startScanDelayed(connectionListener)
    }
}
