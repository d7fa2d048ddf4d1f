package com.calbevo.listeners.device

import com.calbevo.listeners.BaseListener

/**
 * Takes the heart rate alongside the HRV samples of the same reading.
 */
interface IntSamplesListener : BaseListener {
    fun onHeartRate(samples: IntArray, heartRate: Int)
}
