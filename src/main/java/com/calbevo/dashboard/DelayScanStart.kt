/*
 * Waits 20 seconds, then starts a Bluetooth device scan unless the connection manager reports a
 * connection. A missing Bluetooth manager singleton throws.
 */
package com.calbevo.dashboard

import com.calbevo.log.AppLogger
import com.calbevo.managers.CalbevoBluetoothManager
import com.calbevo.managers.CalbevoManager
import kotlinx.coroutines.delay

suspend fun delayScanStart() {
    AppLogger.log("Aidmed delayScanStart wait")

    delay(20000L)

    AppLogger.log("Aidmed delayScanStart wait finish")

    // Connection is checked after the wait, so a connection made during it skips the scan.
    if (!CalbevoManager.getInstance().isConnected) {
        AppLogger.log("Aidmed delayScanStart startDeviceScan")
        (CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")).startDeviceScan()
    } else {
        AppLogger.log("Aidmed delayScanStart connected")
    }
}
