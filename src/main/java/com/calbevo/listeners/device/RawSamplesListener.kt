/*
 * Callback receiving a timestamp followed by a batch of raw short samples.
 */
package com.calbevo.listeners.device

interface RawSamplesListener {
    fun onRawSamples(timestamp: Long, samples: ShortArray)
}
