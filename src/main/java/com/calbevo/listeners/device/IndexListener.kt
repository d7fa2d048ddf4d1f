package com.calbevo.listeners.device

/**
 * Carries only an Int index, and is not a BaseListener subtype.
 */
interface IndexListener {
    fun onSoundVolume(index: Int)
}
