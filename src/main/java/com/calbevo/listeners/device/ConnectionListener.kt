/*
 * Paired callbacks for connection and disconnection, typed as a BaseListener.
 */
package com.calbevo.listeners.device

import com.calbevo.listeners.BaseListener

interface ConnectionListener : BaseListener {
    fun onConnected()
    fun onDisconnected()
}
