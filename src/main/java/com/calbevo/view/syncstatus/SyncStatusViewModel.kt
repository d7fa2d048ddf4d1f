/*
 * View model that merges three sync sources into one SyncStatus LiveData: ETA progress from
 * CalbevoSynchronizer, sync state and error flag from SynchronizationManager, and connection
 * events from CalbevoManager. Each callback updates its own field and calls publishStatus, which
 * derives the status from all fields together. Listeners are registered in init and removed in
 * onCleared.
 */
package com.calbevo.view.syncstatus

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calbevo.bluetooth.callbacks.StateListener
import com.calbevo.log.AppLogger
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.CalbevoSynchronizer
import com.calbevo.managers.SynchronizationState
import com.calbevo.managers.SynchronizationManager
import com.calbevo.sdk.communication.SyncState

class SyncStatusViewModel : ViewModel(), SynchronizationManager.SynchronizationListener,
    CalbevoSynchronizer.ProgressListener, StateListener {

    private var eta: Int = 0
    private var syncState: SynchronizationState = SynchronizationState.Synced;
    private var hasError: Boolean = false
    private val statusLiveData = MutableLiveData<SyncStatus>(SyncStatus.Idle)

    val status: LiveData<SyncStatus>
        get() = statusLiveData

    init {
        SynchronizationManager.getInstance().addListener(this)
        CalbevoSynchronizer.setProgressListener(this)
        CalbevoManager.getInstance().addConnectionStatusListener(this)
    }

    private fun publishStatus() {
        // postValue lets callbacks arrive on any thread; if several posts come quickly, observers
        // see only the latest.
        statusLiveData.postValue(
            when {
                // A positive ETA wins over everything, e.g. eta 30 during an erroring sync still
                // gives Estimating(30); Error shows only while syncState is Synchronizing.
                eta > 0 -> SyncStatus.Estimating(eta)
                syncState == SynchronizationState.Synchronizing -> {
                    if (hasError) {
                        SyncStatus.Error
                    } else {
                        SyncStatus.Synchronizing
                    }
                }

                else -> SyncStatus.Idle
            }
        )
    }

    override fun onSyncProgress(state: SyncState, eta: Int) {
        // Only a start event keeps the ETA; any other state zeroes it and ends the Estimating
        // display.
        if (state == SyncState.start) {
            this.eta = eta
        } else {
            this.eta = 0
        }
        this.publishStatus()
    }

    /**
     * An error clears the ETA, so the status falls back to the sync state.
     */
    override fun onError() {
        this.eta = 0
        this.publishStatus()
    }

    override fun onSessionSynchronized() {
    }

    override fun onSyncStateChanged(syncState: SynchronizationState, syncHasError: Boolean, syncing: Boolean) {
        AppLogger.log("Sync state changed: syncState: $syncState")
        this.syncState = syncState
        this.hasError = syncHasError
        this.publishStatus()
    }

    override fun onReady() {
    }

    override fun onCleared() {
        SynchronizationManager.getInstance().removeListener(this)
        CalbevoSynchronizer.setProgressListener(null)
        CalbevoManager.getInstance().removeConnectionStatusListener(this)
    }
}
