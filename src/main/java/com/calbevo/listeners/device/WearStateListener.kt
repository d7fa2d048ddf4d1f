/*
 * Callback delivering a WearState through onPressureWearState, and it is not a BaseListener.
 */
package com.calbevo.listeners.device

import com.calbevo.sdk.communication.WearState

interface WearStateListener {
    fun onPressureWearState(state: WearState)
}
