/*
 * Decides which scanned devices to connect to. A device must advertise exactly the name checked
 * below, and if PulsoxManager remembers a last MAC address, the device's address must also match
 * it. A match reports onDeviceFound and then calls connectDevice, which stops the scan.
 */
package com.calbevo.managers

import com.calbevo.log.AppLogger
import com.polidea.rxandroidble2.scan.ScanResult
import io.reactivex.functions.Consumer

internal class ScanResultHandler(
    private val connectionListener: PulsoxManager.ConnectionListener,
    private val pulsoxManager: PulsoxManager
) : Consumer<Any> {
    override fun accept(scanResult: Any) {
        val sr: ScanResult = scanResult as ScanResult
        if (sr.bleDevice.name == "BerryMed") {
            AppLogger.log("startScan(): pulsox device detected ${sr.bleDevice.macAddress}")
            if (PulsoxManager.lastMac == null || sr.bleDevice
                    .macAddress == PulsoxManager.lastMac
            ) {
                connectionListener.onDeviceFound()
                pulsoxManager.connectDevice(sr.bleDevice, connectionListener)
            }
        }
    }

}
