/*
 * Tells every PulsoxManager listener, while holding the list's lock, that the link has dropped.
 */
package com.calbevo.managers

internal object LostConnectionNotifier : Runnable {
    override fun run() = synchronized(PulsoxManager.listeners) {
        PulsoxManager.listeners.forEach {
            it.onStateChanged(PulsoxState.LostConnectionState)
        }
    }
}
