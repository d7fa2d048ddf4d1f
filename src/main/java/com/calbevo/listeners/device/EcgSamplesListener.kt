/*
 * BaseListener callback receiving a batch of float ECG samples with a timestamp.
 */
package com.calbevo.listeners.device

import com.calbevo.listeners.BaseListener

interface EcgSamplesListener : BaseListener {
    fun onEcgSamples(samples: FloatArray, timestamp: Long)
}
