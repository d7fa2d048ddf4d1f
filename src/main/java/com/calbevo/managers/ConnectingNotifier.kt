/*
 * Tells every registered PulsoxManager listener, while holding the list's lock, that connecting
 * has begun.
 */
package com.calbevo.managers

internal object ConnectingNotifier : Runnable {
    override fun run() = synchronized(PulsoxManager.listeners) {
        PulsoxManager.listeners.forEach { it.onStateChanged(PulsoxState.ConnectingState) }
    }
}
