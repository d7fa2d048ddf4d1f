/*
 * Completion action for the scan stream; it only logs that scanning finished.
 */
package com.calbevo.managers

import com.calbevo.log.AppLogger
import io.reactivex.functions.Action

internal object ScanFinishedAction : Action {
    override fun run() {
        AppLogger.log("Pulsox scan finished")
    }
}
