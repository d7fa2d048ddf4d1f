package com.calbevo.listeners.device

import com.calbevo.listeners.BaseListener

/**
 * Reports the band's battery level, once per new reading.
 */
interface ContactListener : BaseListener {
    fun onBatteryLevel(batteryLevel: Int, isContact: Boolean)
}
