/*
 * Uploads locally stored vitals records to the server, driven by a periodic timer started in
 * initialize and by explicit requestTick or runTaskListeners calls. Each tick first checks that
 * sync is allowed and, in Wi-Fi-only mode, that canSyncCheck does not refuse. It then skips while
 * an upload is in flight, loads up to ten unsynchronized records for the signed-in user and
 * uploads the first. A success closes the record and ticks again at once, so a backlog drains back
 * to back; a failure sets syncFailed and leaves the retry to a later tick. Listeners hear the
 * state, syncFailed and uploading after each change.
 */
package com.calbevo.managers

import androidx.annotation.Keep
import com.calbevo.log.AppLogger
import com.calbevo.log.Base64Encoder
import com.calbevo.models.SyncStatus
import com.calbevo.models.VitalsRecord
import com.calbevo.upload.SessionUploader
import com.google.gson.Gson
import retrofit2.Response

/**
 * Process-wide singleton that uploads unsynchronized records one at a time. The uploading flag means
 * an upload is in flight.
 */
class SynchronizationManager {
    private var started: Boolean = false
    private var uploader: SessionUploader? = null
    private var scheduler: Cancelable? = null
    private var uploading: Boolean = false
    private var state: SynchronizationState = SynchronizationState.Synced
    private var syncFailed: Boolean = false
    private val listeners = mutableListOf<SynchronizationListener>()
    private val taskListeners = mutableListOf<SynchronizationTaskListener>()
    /**
     * Passed to PeriodicTimer.start as the tick interval.
     */
    private val tickInterval: Int = 30
    private var onSynchronized: (() -> Unit)? = null
    private var canSyncCheck: (() -> Boolean)? = null
    /**
     * Starts false, so ticks report Disabled until setSyncAllowed(true) is called.
     */
    private var syncAllowed: Boolean = false
    private var syncOnlyOnWifi: Boolean = false
    private var keepLocalData: Boolean = false

    fun setKeepLocalData(keep: Boolean) {
        keepLocalData = keep
    }

    fun setSyncOnlyOnWifi(onlyWifi: Boolean) {
        syncOnlyOnWifi = onlyWifi
    }

    fun setSyncAllowed(allowed: Boolean) {
        syncAllowed = allowed
    }

    fun setCanSyncCheck(check: (() -> Boolean)?) {
        canSyncCheck = check
    }

    fun setOnSynchronized(listener: (() -> Unit)?) {
        onSynchronized = listener
    }

    /**
     * Runs a tick on the caller's thread instead of waiting for the timer.
     */
    fun requestTick() {
        didTick()
    }

    @Keep
    data class ErrorResponse(
        var message: String? = "",
        var code: Int = 0
    )

    interface SynchronizationListener {
        fun onSyncStateChanged(state: SynchronizationState, syncFailed: Boolean, syncing: Boolean)
        fun onSessionSynchronized()
    }

    interface SynchronizationTaskListener {
        fun onTasksRequested()
    }

    fun addListener(listener: SynchronizationListener) {
        synchronized(listeners) {
            listeners.add(listener)
        }
        // A new listener gets the current snapshot at once, outside the lock.
        listener.onSyncStateChanged(state, syncFailed, uploading)
    }

    fun addTaskListener(listener: SynchronizationTaskListener) {
        synchronized(taskListeners) {
            taskListeners.add(listener)
        }
    }

    fun initialize(scheduler: Cancelable, uploader: SessionUploader) {
        AppLogger.log("SynchronizationManager init")
        // Only the first call has any effect. Later scheduler and uploader arguments are
        // ignored.
        if (started) {
            return
        }
        started = true
        this.scheduler = scheduler
        (scheduler as PeriodicTimer).start(tickInterval) {
            didTick()
        }
        this.uploader = uploader
    }

    /**
     * Every task listener runs before the immediate tick.
     */
    fun runTaskListeners() {
        synchronized(taskListeners) {
            taskListeners.forEach {
                it.onTasksRequested()
            }
        }
        didTick()
    }

    fun cancelScheduled() {
        // Stops the timer; started stays true, so initialize will not start a new one.
        scheduler?.cancel()
    }

    fun removeListener(listener: SynchronizationListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    fun removeTaskListener(listener: SynchronizationTaskListener) {
        synchronized(taskListeners) {
            taskListeners.remove(listener)
        }
    }

    // Internal API

    private fun didTick() {
        synchronized(this) {
            AppLogger.log("SynchronizationManager didTick()")
            // Resumed on every tick, even when sync is disabled.
            UserEventRepository.resume()

            if (!syncAllowed) {
                if (state != SynchronizationState.Disabled) {
                    state = SynchronizationState.Disabled
                    notifyListeners()
                }
                return
            }

            // The network check applies only while syncOnlyOnWifi is set.
            if (syncOnlyOnWifi) {
                // Only an explicit "false" from the check disables synchronization
                val canSync = canSyncCheck?.invoke() != false
                if (!canSync) {
                    if (state != SynchronizationState.Disabled) {
                        state = SynchronizationState.Disabled
                        notifyListeners()
                    }
                    return
                }
            }

            // An upload in flight makes the tick a no-op; closeSession ticks again when the upload
            // ends.
            if (uploading) {
                return
            }

            val user = AuthManager.getInstance().getKeyEmail()
            // No signed-in user or no database gives an empty list, which reports Synced and
            // uploads nothing.
            val unsynchronizedMeasurements = user?.let { VitalsRecord.getDatabase()?.getUnsynchronizedMeasurements(it, false, null, null, 10)  }
            val measurements = unsynchronizedMeasurements ?: emptyList()

            // More than two pending records reports Synchronizing. Example: 5 fetched gives
            // Synchronizing and uploads the first; 2 fetched gives Synced yet still uploads the
            // first.
            if (measurements.size > 2) {
                if (state != SynchronizationState.Synchronizing) {
                    state = SynchronizationState.Synchronizing
                    notifyListeners()
                }
            } else {
                if (state != SynchronizationState.Synced) {
                    state = SynchronizationState.Synced
                    notifyListeners()
                }
            }

            if (measurements.isNotEmpty()) {
                synchronize(measurements[0])
            }
        }
    }

    private fun synchronize(measurement: VitalsRecord) {
        AppLogger.log(
            "synchronize: start: ${measurement.getStartDate()?.time}, " +
                    "end: ${measurement.getEndDate()?.time} " +
                    "ecg: ${measurement.getEcg()?.size}, " +
                    "spo2: ${measurement.getSpo2()?.size}, " +
                    "pressure: ${measurement.getPressure()?.size}"
        )

        // Marked before the upload starts so ticks arriving meanwhile return early.
        setSynchronizing(true)

        measurement.encodeToJson(Base64Encoder())?.let {
            // On failure, uploading is reset only after handleSyncFailure, and no tick follows, so
            // the record is retried by the timer.
            uploader?.uploadSession(
                content = it,
                onSuccess = {
                    AppLogger.log("synchronize: onSessionSynchronized")
                    closeSession(measurement)
                },
                onFailure = { response ->
                    handleSyncFailure(measurement, response, false)
                    setUploading(false)
                }
            ) ?: setSynchronizing(false) // no uploader yet: the record waits for a later tick
        } ?: run {
            // A record that can't be encoded is deleted rather than retried, and the next one is
            // tried at once.
            AppLogger.log("synchronize: cant encode this session!")
            measurement.delete()
            setSynchronizing(false)
            didTick()
        }
    }

    private fun handleSyncFailure(
        measurement: VitalsRecord,
        error: Response<*>?,
        dontExcludeFromSync: Boolean
    ) {
        AppLogger.log("handleSynchronizationFailure")

        // A null response means no server answer; the record stays for a later tick.
        if (error == null) {
            AppLogger.log("Could not synchronize. Will try again later.")
            setSyncFailed(true)
        } else {
            val response = error.errorBody()
            val body = response?.string()
            AppLogger.log("failure body: $body")

            try {
                // A missing or non-JSON body ends in the catch below and counts as a retryable
                // failure.
                val errorResponse = Gson().fromJson(body, ErrorResponse::class.java)
                // Code 2 (overlap) closes the record as if it had synced, so it is not sent again;
                // code 1 marks it unknownError; any other code only sets syncFailed.
                if (errorResponse.code == 2) {
                    AppLogger.log("Session overlap - start: ${measurement.getStartDate()?.time}, end: ${measurement.getEndDate()?.time}")
                    AppLogger.logException(Exception("Session not synchronized - overlap"))
                    closeSession(measurement)
                } else if (errorResponse.code == 1) {
                    measurement.updateStatus(SyncStatus.unknownError)
                    setSyncFailed(true)
                } else {
                    AppLogger.log("Error. Will try again later (quota exceeded?)")
                    setSyncFailed(true)
                }
            } catch (e: Exception) {
                AppLogger.error("handleSynchronizationFailure: ", e)
                setSyncFailed(true)
            }
        }
    }

    private fun closeSession(measurement: VitalsRecord) {
        // A success clears any earlier failure flag before listeners are told.
        setSyncFailed(false)
        measurement.updateStatus(SyncStatus.synced)
        // With keepLocalData set, the record is marked synced but kept locally.
        if (!keepLocalData) {
            measurement.delete()
        }
        // This must run before the didTick below. While uploading is still true, didTick returns
        // without picking the next record.
        setSynchronizing(false)
        synchronized(listeners) {
            listeners.forEach {
                it.onSessionSynchronized()
            }
        }
        // Runs after the listeners, once per closed record.
        onSynchronized?.invoke()
        didTick()
    }

    private fun setSynchronizing(synchronizing: Boolean) {
        // Listeners are notified only on an actual change.
        if (uploading != synchronizing) {
            uploading = synchronizing
            notifyListeners()
        }
    }

    private fun setUploading(uploading: Boolean) {
        // Same change-only guard as setSynchronizing, used on the failure path.
        if (this.uploading != uploading) {
            this.uploading = uploading
            notifyListeners()
        }
    }

    private fun setSyncFailed(failed: Boolean) {
        if (syncFailed != failed) {
            syncFailed = failed
            notifyListeners()
        }
    }

    private fun notifyListeners() {
        // Listeners are called while the listeners lock is held.
        synchronized(listeners) {
            listeners.forEach {
                it.onSyncStateChanged(state, syncFailed, uploading)
            }
        }
    }

    companion object {
        /**
         * Created eagerly with the class, so getInstance never returns null.
         */
        private val instance = SynchronizationManager()

        fun getInstance(): SynchronizationManager {
            return this.instance
        }
    }
}
