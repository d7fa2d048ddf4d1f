/*
 * Buffers past vitals delivered by the device callbacks and groups them into sessions that are
 * stored per account. Every callback that touches the buffers hands its work to one single-thread
 * dispatcher, so appends, session splits and saves run one at a time in arrival order. Only ECG
 * timestamps set a session's start and end. A gap over one second, or an ECG buffer over
 * maxSamples, saves the current session and starts a new one, and the sync end state does the same
 * for the last session. Sync state changes and the unsynchronized size also feed an optional
 * progress listener with a time estimate.
 */
package com.calbevo.managers

import android.content.res.Resources
import com.calbevo.log.TimeFormatter
import com.calbevo.database.SessionUploadBuilder
import com.calbevo.log.AppLogger
import com.calbevo.models.VitalsRecord
import com.calbevo.network.models.TemperatureSession
import com.calbevo.sdk.communication.ActivityType
import com.calbevo.sdk.communication.CalbevoSynchronizationDelegate
import com.calbevo.sdk.communication.ICalbevo
import com.calbevo.sdk.communication.SyncState
import com.aidmed.R
import java.sql.Timestamp
import java.util.Date
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CalbevoSynchronizer : CalbevoSynchronizationDelegate {

    /**
     * One worker thread backs the dispatcher, so coroutines launched on it never touch the buffers
     * at the same time.
     */
    private val threadPool = Executors.newSingleThreadExecutor()
    private val dispatcher = threadPool.asCoroutineDispatcher()

    private val sampleRate = 500
    /**
     * ECG buffer size that forces a session split: 500 * 60 = 30000 samples.
     */
    var maxSamples = sampleRate * 60
        private set
    /**
     * ECG sample count a session must exceed to be saved: 500 * 10 = 5000.
     */
    private var flushThreshold = sampleRate * 10

    private var ecgValues = ArrayList<Float>()
    private var respirationValues = ArrayList<Float>()
    private var activities = ArrayList<String>()
    // refactor - rename all activity to tag?
    private var heartRates = ArrayList<Int>()
    private var respirationRates = ArrayList<Int>()
    private var skinTemperatures = ArrayList<Float>()
    private var steps = ArrayList<Int>()

    /**
     * First and latest accepted ECG batch times of the current session; both stay null until the
     * first batch after a reset.
     */
    private var startTime: Date? = null
    private var endTime: Date? = null

    private var unsynchronizedSize: Int = 0
    private var listener: ProgressListener? = null

    var syncState: SyncState? = null
        private set

    /**
     * Only the first rejected ECG timestamp goes to logException; later ones are only
     * debug-logged.
     */
    private var invalidTimestampLogged = false
    private var lastActivity: String? = null

    /**
     * Clears the buffers and both timestamps, then seeds activities with lastActivity so the next
     * session starts with the activity still in effect.
     */
    private fun reset() {
        ecgValues.clear()
        respirationValues.clear()
        heartRates.clear()
        respirationRates.clear()
        skinTemperatures.clear()
        activities.clear()
        respirationRates.clear()
        steps.clear()

        startTime = null
        endTime = null

        if(lastActivity != null) {
            activities.add(lastActivity!!)
        }
    }

    private fun saveSession() {
        // We want to save session only with at least 10 seconds of data
        if (ecgValues.size > flushThreshold) {
            // With the 5000 threshold, 5001 ECG samples pass but exactly 5000 do not; the session
            // is also skipped when either timestamp is null.
            startTime?.also { s ->
                endTime?.also { e ->
                    AppLogger.debug("Saving calbevo sync startTime: ${s.time}, endTime: ${e.time}")
                    // ECG, respiration, rate and step buffers are turned into arrays here, before
                    // the caller's reset clears them.
                    val session = SessionUploadBuilder()
                    session.setCompressedEcg(ecgValues.toFloatArray(), 0, ecgValues.size)
                    session.setCompressedRespiration(respirationValues.toFloatArray(), 0, respirationValues.size)
                    session.setHeartRateJson(heartRates.toIntArray())
                    session.setRespirationRateJson(respirationRates.toIntArray())
                    session.setStartTime(Timestamp(s.time))
                    session.setEndTime(Timestamp(e.time))
                    session.setTemperatureJson(skinTemperatures.map { tmp -> TemperatureSession().apply { `object` = tmp } })
                    session.setActivitiesJson(activities)
                    session.setStepCountJson(steps.toIntArray())

                   // The session is stored under the signed-in email only; with no email it is
                   // dropped and task listeners are not run.
                   AuthManager.getInstance().keyEmail?.let { email ->
                       VitalsRecord.getDatabase()?.saveMeasurement(email, session)

                       SynchronizationManager.getInstance().runTaskListeners()
                   }
                }
            }
        }
    }

    override fun didReceivePastActivity(calbevo: ICalbevo, timestamp: Long, activity: ActivityType) {
        // Maps each activity type to the label stored in the session's activity list.
        val act = when(activity) {
            ActivityType.AUTOMOTIVE -> "automotive"
            ActivityType.WALKING -> "walking"
            ActivityType.RUNNING -> "running"
            ActivityType.CYCLING -> "cycling"
            ActivityType.STILL -> "stationary"
        }

        GlobalScope.launch(dispatcher) {
            activities.add(act)
            lastActivity = act
        }
    }

    override fun didReceivePastECG(calbevo: ICalbevo, timestamp: Long, values: FloatArray) {
        // Rejects negative timestamps and any more than one hour (3,600,000 ms) ahead of the
        // current clock; a rejected batch never reaches the buffers.
        if (timestamp < 0 || System.currentTimeMillis() + 3600 * 1000 < timestamp) {
            AppLogger.debug("didReceivePastECG - invalid timestamp: $timestamp");
            if (!invalidTimestampLogged) {
                AppLogger.logException(Throwable("didReceivePastECG - invalid timestamp: $timestamp"))
                invalidTimestampLogged = true
            }
            return
        }

        GlobalScope.launch(dispatcher) {
            withContext(dispatcher) {
                // Before appending, ends the current session when this batch starts a new one:
                // with endTime 10,000 and timestamp 11,200, the 1,200 ms gap exceeds 1,000. A
                // buffer already above maxSamples also splits. On the first batch endTime is null,
                // so no check runs.
                endTime?.let { end ->
                    if (timestamp - end.time > 1000 || ecgValues.size > maxSamples) {
                        saveSession()
                        reset()
                    }
                }

                // The batch is added after any split, so it becomes the first data of the new
                // session.
                ecgValues.addAll(values.toTypedArray())

                // startTime stays at the session's first batch while endTime moves to each new
                // batch.
                if (startTime == null) {
                    startTime = Date(timestamp)
                }

                endTime = Date(timestamp)
            }
        }
    }

    override fun didReceivePastHeartRate(
        calbevo: ICalbevo,
        timestamp: Long,
        hrv: IntArray,
        heartRate: Int
    ) {
        // Heart rate, respiration, temperature and steps set no session boundary of their own;
        // they join whichever session ECG has open when their task runs.
        GlobalScope.launch(dispatcher) {
            withContext(dispatcher) {
                heartRates.add(heartRate)
            }
        }
    }

    override fun didReceivePastRespiration(calbevo: ICalbevo, timestamp: Long, values: FloatArray) {
        GlobalScope.launch(dispatcher) {
            withContext(dispatcher) {
                respirationValues.addAll(values.toTypedArray())
            }
        }
    }

    override fun didReceivePastRespirationRate(calbevo: ICalbevo, timestamp: Long, rate: Int) {
        GlobalScope.launch(dispatcher) {
            withContext(dispatcher) {
                respirationRates.add(rate)
            }
        }
    }

    override fun didReceivePastSkinTemperature(calbevo: ICalbevo, timestamp: Long, temperature: Float) {
        GlobalScope.launch(dispatcher) {
            withContext(dispatcher) {
                // keep only readings within the accepted skin temperature range
                if (31.5 <= temperature && temperature <= 42.5) {
                    // Both bounds are inclusive, so 31.5 is kept while 30.0 or 43.0 is discarded.
                    skinTemperatures.add(temperature)
                }
            }
        }
    }

    override fun didReceivePastSteps(calbevo: ICalbevo, timestamp: Long, steps: Long) {
        GlobalScope.launch(dispatcher) {
            this@CalbevoSynchronizer.steps.add(steps.toInt())
        }
    }

    override fun didReceiveUnsynchronizedSize(calbevo: ICalbevo, size: Int) {
        // Progress is reported only once a sync state has been received.
        unsynchronizedSize = size
        if (syncState != null) {
            listener?.onSyncProgress(syncState!!, getEstimatedSyncTime())
        }
    }

    private fun getEstimatedSyncTime(): Int {
        // Divides the reported size by 1.5 and truncates, so 300 gives 200 and 1 gives 0.
        return (unsynchronizedSize / 1.5).toInt()
    }

    fun getSyncEstimationText(resources: Resources): String {
        return resources.getString(R.string.sync_estimation_text, TimeFormatter.format(getEstimatedSyncTime(), TimeFormatter.Visibility.WhenNotZero, TimeFormatter.Visibility.WhenNotZero, TimeFormatter.Visibility.Show, TimeFormatter.SeparatorStyle.ShortNames))
    }

    fun setProgressListener(listener: ProgressListener?) {
        this.listener = listener
    }

    override fun syncStateDidChange(calbevo: ICalbevo, state: SyncState) {
        AppLogger.debug("syncStateDidChange() ")

        // State is stored and reported before the buffered work is queued, so the listener sees it
        // at once.
        syncState = state
        listener?.onSyncProgress(state, getEstimatedSyncTime())

        GlobalScope.launch(dispatcher) {
            withContext(dispatcher) {
                when (state) {
                    SyncState.start -> AppLogger.debug("syncStateDidChange() SyncState.start")
                    // Queued on the same dispatcher, this final flush runs after every data task
                    // queued before it, then starts a pending update.
                    SyncState.end -> {
                        AppLogger.debug("syncStateDidChange() SyncState.end")
                        saveSession()
                        reset()

                        if (UpdateManager.isSyncStoppedForUpdate) {
                            UpdateManager.startUpdate(calbevo)
                        }
                    }
                    SyncState.stop -> {
                        AppLogger.debug("syncStateDidChange() SyncState.stop")

                        // Stop neither saves nor resets, so buffered data carries over to the next
                        // sync.
                        if (UpdateManager.isSyncStoppedForUpdate) {
                            UpdateManager.startUpdate(calbevo)
                        }
                    }
                    SyncState.empty -> AppLogger.debug("syncStateDidChange() SyncState.empty")
                }
            }
        }
    }

    /**
     * Called on every state change, and on size reports once a state exists, with the value from
     * getEstimatedSyncTime.
     */
    interface ProgressListener {
        fun onSyncProgress(state: SyncState, estimatedSyncTime: Int)
    }
}
