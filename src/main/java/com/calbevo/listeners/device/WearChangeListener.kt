/*
 * BaseListener callback delivering the current WearState through onWearState.
 */
package com.calbevo.listeners.device

import com.calbevo.listeners.BaseListener
import com.calbevo.sdk.communication.WearState

interface WearChangeListener : BaseListener {
    fun onWearState(wearState: WearState)
}
