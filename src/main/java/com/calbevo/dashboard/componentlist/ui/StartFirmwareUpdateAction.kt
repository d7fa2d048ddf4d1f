/*
 * A singleton no-argument function object, so it can be passed wherever a () -> Unit callback is
 * expected; it reads the manager's current calbevo afresh on every call.
 */
package com.calbevo.dashboard.componentlist.ui

import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.UpdateManager
import com.calbevo.sdk.communication.ICalbevo

/**
 * Starts an update on the manager's calbevo; does nothing when that is null.
 */
object StartFirmwareUpdateAction: () -> Unit {
    override fun invoke() {
        val calbevo: ICalbevo? = CalbevoManager.getInstance().calbevo
        if (calbevo != null) {
            UpdateManager.startUpdate(calbevo)
        }
    }
}
