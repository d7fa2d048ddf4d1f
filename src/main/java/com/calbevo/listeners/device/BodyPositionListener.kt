/*
 * Callback receiving three float axis values along with a BodyPosition value.
 */
package com.calbevo.listeners.device

import com.calbevo.sdk.communication.BodyPosition

interface BodyPositionListener {
    fun onBodyPosition(x: Float, y: Float, z: Float, position: BodyPosition)
}
