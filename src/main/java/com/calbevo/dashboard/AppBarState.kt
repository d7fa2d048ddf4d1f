/*
 * Holds the dashboard app bar's observable state as MutableStateFlows: title label, connection
 * flag, battery level, selected day and a refresh flag. Connection and battery are read once from
 * CalbevoManager's singleton at construction. After that they change only through the
 * StateListener and ContactListener callbacks: onReady sets connected, onError clears it, and
 * onBatteryLevel stores the level.
 */
package com.calbevo.dashboard

import com.calbevo.bluetooth.callbacks.StateListener
import com.calbevo.listeners.device.ContactListener
import com.calbevo.managers.CalbevoManager
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.Calendar

class AppBarState() : StateListener, ContactListener {

    val todayLabel: MutableStateFlow<String> = MutableStateFlow<String>("Today")
    val connected = MutableStateFlow<Boolean>(CalbevoManager.getInstance().isConnected)
    val batteryLevel = MutableStateFlow<Int?>(CalbevoManager.getInstance().batteryLevel)
    /**
     * Starts at midnight today. Milliseconds are not cleared, so they keep the current clock
     * value.
     */
    val selectedDate = MutableStateFlow<Calendar>(Calendar.getInstance().apply {
        this.set(Calendar.HOUR_OF_DAY, 0)
        this.set(Calendar.MINUTE, 0)
        this.set(Calendar.SECOND, 0)
    })

    /**
     * Starts true, so the first collector refreshes at once.
     */
    val refreshNeeded = MutableStateFlow<Boolean>(true)

    fun requestRefresh() {
        // StateFlow skips equal values, so setting true while it is already true emits nothing. A
        // collector must write false for the next request to be seen.
        refreshNeeded.value = true
    }

    override fun onReady() {
        connected.value = true
    }

    override fun onError() {
        connected.value = false
    }

    /**
     * Only the level is kept; the second flag is ignored.
     */
    override fun onBatteryLevel(batteryLevel: Int, isContact: Boolean) {
        this.batteryLevel.value = batteryLevel
    }
}
