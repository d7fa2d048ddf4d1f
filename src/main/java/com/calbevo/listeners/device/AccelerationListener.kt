/*
 * Callback receiving one acceleration reading as separate x, y and z floats.
 */
package com.calbevo.listeners.device

interface AccelerationListener {
    fun onAcceleration(x: Float, y: Float, z: Float)
}
