/*
 * While the controller is listening, this loop removes stale devices from its discovered list
 * during scanning, then waits half a second.
 */
package com.calbevo.dashboard

import kotlinx.coroutines.delay

internal class ScanTimeoutJob(private val controller: PairingController) {

    suspend fun run() {
        while (controller.isListening) {
            if (controller.connectionState.value == PairingState.Scanning) {
                // Drop devices that have not been seen during the last four seconds.
                synchronized(controller.discoveredDevices.value) {
                    controller.discoveredDevices.value = controller.discoveredDevices.value.filter {
                        // A device last updated 3999 ms ago stays; one updated 4000 ms or more ago
                        // is removed.
                        System.currentTimeMillis() - it.lastUpdate < 4000
                    }
                }
            }

            delay(500)
        }
    }
}
