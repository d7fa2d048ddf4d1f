/*
 * Runs a firmware update in two passes through startUpdate. The first pass stops the band's
 * synchronization; a second call, made once that has stopped, starts the transfer with the version
 * kept from the last firmware answer. didReceiveFirmwareInformation keeps that version only when
 * an update is offered, and it forwards every answer to the firmware callbacks. The object is
 * itself an update delegate: it relays finish, error and progress to its own delegates and resets
 * the in-progress and sync-stopped flags on finish or error. Each list is iterated as a copy, so a
 * listener may remove itself while it is being called.
 */
package com.calbevo.managers

import com.calbevo.listeners.device.StatusListener
import com.calbevo.log.AppLogger
import com.calbevo.sdk.communication.ICalbevo
import com.calbevo.sdk.communication.UpdateError
import com.calbevo.sdk.internal.InternalUpdateDelegate
import com.calbevo.upload.AppUrls

/**
 * The band's firmware update: asks the firmware server for a newer version, tells the firmware
 * callbacks, and runs the update once the band's synchronization has stopped, passing its progress
 * on to the update delegates.
 */
object UpdateManager : InternalUpdateDelegate {
    /**
     * Both lists ignore duplicate registrations, so each listener is called at most once per
     * event.
     */
    private val firmwareCallbacks = ArrayList<StatusListener>()
    private val updateDelegates = ArrayList<InternalUpdateDelegate>()
    private var updatableVersion: String? = null
    private var updateInProgress = false

    /** Set while the band's synchronization is stopped so that the update can start. */
    var isSyncStoppedForUpdate = false
        private set

    fun isUpdateInProgress() = updateInProgress

    fun addFirmwareCallback(callback: StatusListener) {
        if (!firmwareCallbacks.contains(callback)) firmwareCallbacks.add(callback)
    }

    fun removeFirmwareCallback(callback: StatusListener) {
        firmwareCallbacks.remove(callback)
    }

    fun addUpdateDelegate(delegate: InternalUpdateDelegate) {
        if (!updateDelegates.contains(delegate)) updateDelegates.add(delegate)
    }

    fun removeUpdateDelegate(delegate: InternalUpdateDelegate) {
        updateDelegates.remove(delegate)
    }

    fun requestFirmwareInfo(calbevo: ICalbevo?) {
        calbevo?.internalCalbevo?.requestForFirmwareInfo(AppUrls.firmwareUrl)
    }

    fun didReceiveFirmwareInformation(updatable: Boolean, updatableVersion: String) {
        AppLogger.log("firmware information: updatable $updatable, version $updatableVersion")
        // An answer that is not updatable clears the kept version, so a later startUpdate returns
        // without doing anything.
        this.updatableVersion = if (updatable) updatableVersion else null
        firmwareCallbacks.toList().forEach { it.onStatus(updatable, updatableVersion) }
    }

    /** First stops the band's synchronization; called again when it has stopped. */
    fun startUpdate(calbevo: ICalbevo) {
        // With no updatable version kept, nothing changes, not even the in-progress flag.
        val version = updatableVersion ?: return
        updateInProgress = true
        if (!isSyncStoppedForUpdate) {
            isSyncStoppedForUpdate = true
            calbevo.stopSynchronization()
        } else {
            isSyncStoppedForUpdate = false
            calbevo.internalCalbevo.startFirmwareUpdate(AppUrls.firmwareUrl, version)
        }
    }

    fun clearUpdateInProgress(calbevo: ICalbevo) {
        updateInProgress = false
        isSyncStoppedForUpdate = false
    }

    override fun didFinishUpdate() {
        updateInProgress = false
        updatableVersion = null
        updateDelegates.toList().forEach { it.didFinishUpdate() }
    }

    override fun didReceiveUpdateError(error: UpdateError) {
        updateInProgress = false
        isSyncStoppedForUpdate = false
        updateDelegates.toList().forEach { it.didReceiveUpdateError(error) }
    }

    override fun didReceiveUpdateProgress(progress: Int) {
        updateDelegates.toList().forEach { it.didReceiveUpdateProgress(progress) }
    }
}
