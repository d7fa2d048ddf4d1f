/*
 * Callback receiving a step count as a Long alongside a timestamp.
 */
package com.calbevo.listeners.device

interface StepsListener {
    fun didReceiveSteps(timestamp: Long, steps: Long)
}
