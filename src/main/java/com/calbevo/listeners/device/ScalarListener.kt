/*
 * BaseListener callback whose onTemperature receives a single float value.
 */
package com.calbevo.listeners.device

import com.calbevo.listeners.BaseListener

interface ScalarListener : BaseListener {
    fun onTemperature(value: Float)
}
