package com.calbevo.listeners.device

import com.calbevo.listeners.BaseListener

/**
 * Takes an explicit count alongside the array instead of relying on samples.size.
 */
interface IntSamplesListener : BaseListener {
    fun onHeartRate(samples: IntArray, count: Int)
}
