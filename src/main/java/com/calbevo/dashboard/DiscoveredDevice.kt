/*
 * Holds a detected device, its observable signal strength and when it was last seen.
 */
package com.calbevo.dashboard

import com.calbevo.sdk.communication.Calbevo
import kotlinx.coroutines.flow.MutableStateFlow

class DiscoveredDevice(val calbevo: Calbevo, rssi: Int) {
    var lastUpdate = System.currentTimeMillis()
    val rssi = MutableStateFlow(rssi)
}
