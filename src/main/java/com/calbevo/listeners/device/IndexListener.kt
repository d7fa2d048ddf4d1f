package com.calbevo.listeners.device

/**
 * Carries only an Int volume, and is not a BaseListener subtype.
 */
interface IndexListener {
    fun onSoundVolume(volume: Int)
}
