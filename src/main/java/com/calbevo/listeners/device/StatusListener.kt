package com.calbevo.listeners.device

import com.calbevo.listeners.BaseListener

/**
 * version is non-null whether or not the firmware is updatable.
 */
interface StatusListener : BaseListener {
    fun onStatus(updatable: Boolean, version: String)
}
