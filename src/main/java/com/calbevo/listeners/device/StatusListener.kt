package com.calbevo.listeners.device

import com.calbevo.listeners.BaseListener

/**
 * message is non-null in both the success and the failure case.
 */
interface StatusListener : BaseListener {
    fun onStatus(success: Boolean, message: String)
}
