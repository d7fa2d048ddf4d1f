package com.calbevo.listeners.device

import com.calbevo.listeners.BaseListener

/**
 * Reports one index's new contact state per call, not all indices.
 */
interface ContactListener : BaseListener {
    fun onBatteryLevel(index: Int, isContact: Boolean)
}
