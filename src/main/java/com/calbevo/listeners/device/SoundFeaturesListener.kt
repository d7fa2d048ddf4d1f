package com.calbevo.listeners.device

import com.calbevo.sdk.communication.ICalbevo

/**
 * Receives the sending ICalbevo, so one listener can tell devices apart.
 */
interface SoundFeaturesListener {
    fun didReceiveSoundFeatures(calbevo: ICalbevo, features: FloatArray)
}
