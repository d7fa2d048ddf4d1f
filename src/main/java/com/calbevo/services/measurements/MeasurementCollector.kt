/*
 * Singleton listener that CalbevoManager and FeatureStateManager feed with device callbacks,
 * buffering most sensor streams into synchronized lists while the recording flag is set. start()
 * registers it and launches a coroutine that refreshes the service timestamp every second; stop()
 * unregisters it and cancels that coroutine. ECG batches define the session's startTime and
 * endTime. A span is written when the ECG buffer passes 30000 samples, or through endSession on
 * disconnect or error: the lists are copied into arrays, packed into a SessionUploadBuilder and
 * stored through dbHelper under the logged-in email, then cleared. dbHelper must be assigned
 * before any save can succeed.
 */
package com.calbevo.services.measurements

import android.content.Intent
import android.util.Log
import com.calbevo.CalbevoApplication
import com.calbevo.bluetooth.callbacks.StateListener
import com.calbevo.database.SessionUploadBuilder
import com.calbevo.database.VitalsDatabaseHelper
import com.calbevo.listeners.device.AccelerationListener
import com.calbevo.listeners.device.ActivityTypeListener
import com.calbevo.listeners.device.BodyPositionListener
import com.calbevo.listeners.device.ConnectionListener
import com.calbevo.listeners.device.CountListener
import com.calbevo.listeners.device.EcgSamplesListener
import com.calbevo.listeners.device.ExerciseListener
import com.calbevo.listeners.device.IndexListener
import com.calbevo.listeners.device.IntSamplesListener
import com.calbevo.listeners.device.RawSamplesListener
import com.calbevo.listeners.device.ScalarListener
import com.calbevo.listeners.device.SoundFeaturesListener
import com.calbevo.listeners.device.StepsListener
import com.calbevo.listeners.device.ValueListener
import com.calbevo.listeners.device.WearChangeListener
import com.calbevo.listeners.device.WearStateListener
import com.calbevo.log.AppLogger
import com.calbevo.managers.CalbevoBluetoothManager
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.AuthManager
import com.calbevo.managers.FeatureStateManager
import com.calbevo.managers.SynchronizationManager
import com.calbevo.network.models.TemperatureSession
import com.calbevo.sdk.communication.ActivityType
import com.calbevo.sdk.communication.BodyPosition
import com.calbevo.sdk.communication.Exercise
import com.calbevo.sdk.communication.ICalbevo
import com.calbevo.sdk.communication.WearState
import java.sql.Timestamp
import java.util.Collections
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Singleton that buffers sensor data from CalbevoManager callbacks while recording and stores each
 * finished span as one session through dbHelper.
 */
class MeasurementCollector private constructor() : StateListener, ConnectionListener, WearChangeListener,
    ScalarListener, FeatureStateManager.FeatureStateListener, EcgSamplesListener, IntSamplesListener, ValueListener,
    CountListener, ActivityTypeListener, ExerciseListener, WearStateListener, RawSamplesListener, StepsListener,
    BodyPositionListener, AccelerationListener, IndexListener, SoundFeaturesListener {

    private val application = CalbevoApplication.appContext as CalbevoApplication

    companion object {
        /**
         * Must be assigned from outside before sessions can be stored; while it is null,
         * saveMeasurements logs and returns without writing anything.
         */
        var dbHelper: VitalsDatabaseHelper? = null

        /**
         * Created eagerly with the companion; the constructor is private, so this is the only
         * instance.
         */
        val instance = MeasurementCollector()
    }

    /**
     * Job from start(); it is cancelled before relaunching and again in stop(), so at most one
     * timestamp loop is owned here.
     */
    private var scope: Job? = null

    /**
     * Gate for most sample callbacks. It is set by onConnected, or by start() when the device is
     * already connected and touching, and cleared by endSession. Sound, acceleration and activity
     * callbacks ignore it.
     */
    private var recording: Boolean = false

    /**
     * Survives clearBuffers and is re-added as the first entry of activities, so each new session
     * opens with the last known activity.
     */
    private var lastActivity: String? = null
    internal var service : CalbevoMeasurementsService? = null

    /**
     * Both come from ECG batch timestamps and are null between sessions; a session is stored only
     * when both are set and differ.
     */
    private var startTime: Timestamp? = null
    private var endTime: Timestamp? = null

    /**
     * Latest live readings. They are updated before any range filtering and reset to null in
     * onReady and onError.
     */
    var heartRate: Int? = null
        private set
    var respirationRate: Int? = null
        private set
    var temperature: Float? = null
        private set

    private val ecgSamples = Collections.synchronizedList(mutableListOf<Float>())
    private val respirationSamples = Collections.synchronizedList(mutableListOf<Float>())

    private val respirationRates = Collections.synchronizedList(mutableListOf<Int>())
    private val temperatureSessions = Collections.synchronizedList(mutableListOf<TemperatureSession>())
    private val bpms = Collections.synchronizedList(mutableListOf<Int>())
    private val hrvSamples = Collections.synchronizedList(mutableListOf<Int>())
    private val spo2s = Collections.synchronizedList(mutableListOf<Int>())
    private val activities = Collections.synchronizedList(mutableListOf<String>())
    private val pressureSamples = Collections.synchronizedList(mutableListOf<Short>())
    private val stepsSamples = Collections.synchronizedList(mutableListOf<Int>())

    private val orientationSamples = Collections.synchronizedList(mutableListOf<Float>()) // 3 values per sample
    private val bodyPositionSamples = Collections.synchronizedList(mutableListOf<BodyPosition>()) // 1 value per sample
    private val accelerometerSamples = Collections.synchronizedList(mutableListOf<Float>()) // 3 values per sample
    private val soundVolumeSamples = Collections.synchronizedList(mutableListOf<Int>()) // 1 values per sample
    /**
     * Each features array is appended flat, so batch boundaries are not kept.
     */
    private val soundFeatures = Collections.synchronizedList(mutableListOf<Float>())

    /**
     * Last known position. clearBuffers does not reset it, so it carries across sessions and
     * becomes the single stored sample when a span sees no change.
     */
    private var bodyPosition: BodyPosition = BodyPosition.undefined

    fun setService(service: CalbevoMeasurementsService) {
        this.service = service
    }

    /**
     * Leaves startTime, endTime and bodyPosition alone; callers reset the times themselves.
     */
    private fun clearBuffers() {
        ecgSamples.clear()
        respirationSamples.clear()
        temperatureSessions.clear()
        respirationRates.clear()
        spo2s.clear()
        bpms.clear()
        pressureSamples.clear()
        stepsSamples.clear()
        bodyPositionSamples.clear()
        orientationSamples.clear()
        accelerometerSamples.clear()
        soundVolumeSamples.clear()
        hrvSamples.clear()
        soundFeatures.clear()

        activities.clear()

        lastActivity?.let {
            activities.add(it)
        }
    }

    /**
     * Recording is cleared first so gated callbacks drop new data. The buffers and times are then
     * cleared whether or not anything was saved, so a span without a distinct endTime is
     * discarded.
     */
    private fun endSession() {
        recording = false

        if (endTime != null) {
            if (startTime != endTime) {
                Log.d(MeasurementCollector::class.java.simpleName, "Saving measurements after wear off or disconnect")
                saveMeasurements()
            }
        }

        clearBuffers()
        startTime = null
        endTime = null

    }

    /**
     * Returns without saving when the times are missing or equal, no email is stored, or dbHelper
     * is null. It does not clear the buffers; callers do that.
     */
    private fun saveMeasurements() {
        if (startTime == null || endTime == null || startTime == endTime) {
            AppLogger.log(
                "Session not saved, not enough ecg samples size: "
                        + ecgSamples.size
                        + ", startTime: "
                        + startTime?.time + ", endTime: "
                        + endTime?.time
            )
            return
        }
        AppLogger.log("saveMeasurements()")
        val authManager = AuthManager.getInstance()
        val email: String = authManager.keyEmail ?: return

        if (dbHelper == null) {
            Log.d("CALBEVO_TAG", "dbHelper was not set!")
            return
        }

        if (endTime == null) {
            endTime = Timestamp(System.currentTimeMillis())
        }
        // Each list is copied under its own lock so callbacks on other threads cannot change it
        // during the copy.
        val bpmArray = synchronized(bpms) {bpms.toIntArray()}
        val respirationRatesArray = synchronized(respirationRates) { respirationRates.toIntArray() }
        val spo2Array = synchronized(spo2s) { spo2s.toIntArray() }
        val ecgArray = synchronized(ecgSamples) { ecgSamples.toFloatArray() }
        val respirationSamplesArray = synchronized(respirationSamples) { respirationSamples.toFloatArray() }
        val pressureSamplesArray = synchronized(pressureSamples) {pressureSamples.toShortArray()}
        val activitiesArray = synchronized(activities) { activities.toTypedArray() }
        val stepsSamplesArray = synchronized(stepsSamples) { stepsSamples.toIntArray() }
        // If the position never changed during the span, the list is empty and the result is the
        // one-element array [bodyPosition.ordinal].
        val bodyPositionSamplesArray =
            synchronized(bodyPositionSamples) {
                if (bodyPositionSamples.isEmpty())
                    return@synchronized intArrayOf(bodyPosition.ordinal)
                else
                    return@synchronized bodyPositionSamples.map { it.ordinal }.toIntArray()
            }
        val orientationSamplesArray = synchronized(orientationSamples) { orientationSamples.toFloatArray() }
        val accelerometerSamplesArray = synchronized(accelerometerSamples) { accelerometerSamples.toFloatArray() }
        val soundVolumeSamplesArray = synchronized(soundVolumeSamples) { soundVolumeSamples.toIntArray() }
        val hrvSamplesArray = synchronized(hrvSamples) { hrvSamples.toIntArray() }
        val soundFeaturesArray = synchronized(soundFeatures) { soundFeatures.toFloatArray() }

        // The live temperatureSessions list, not a copy, goes to setTemperatureJson, so its lock
        // is held for the whole build.
        synchronized(temperatureSessions) {
                AppLogger.log(
                    "Saving session"
                            + ", samples: ecg: "
                            + ecgArray.size
                            + ", pulse: "
                            + bpmArray.size
                            + ", spo2: "
                            + spo2Array.size
                            + ", pressure: "
                            + pressureSamplesArray.size
                )

            if (startTime == null || endTime == null) {
                return
            }

            AppLogger.log("Saving calbevo current session startTime: "
                    + startTime!!.time
                    + ", endTime: "
                    + endTime!!.time)

            val sessionBuilder = SessionUploadBuilder().apply {

                setCompressedEcg(ecgArray, 0, ecgArray.size)
                setCompressedRespiration(respirationSamplesArray, 0, respirationSamplesArray.size)
                setHeartRateJson(bpmArray)
                setRespirationRateJson(respirationRatesArray)
                setOxygenSaturationJson(spo2Array)

                setStartTime(this@MeasurementCollector.startTime!!)
                setEndTime(this@MeasurementCollector.endTime!!)
                setTemperatureJson(temperatureSessions)

                setActivitiesJson(activitiesArray.toList())
                setPressureJson(pressureSamplesArray)

                setStepCountJson(stepsSamplesArray)
                setBodyPositionsJson(bodyPositionSamplesArray)
                setOrientationJson(orientationSamplesArray)
                setAccelerometerJson(accelerometerSamplesArray)
                setSoundVolumeJson(soundVolumeSamplesArray)
                setHeartRateVariabilityJson(hrvSamplesArray)
                setSoundFeaturesJson(soundFeaturesArray)
            }

            // Synchronization task listeners run only after the store call has been made.
            dbHelper?.saveMeasurement(email, sessionBuilder)
            SynchronizationManager.getInstance().runTaskListeners()
        }
    }

    /**
     * If the device is already connected, onReady runs straight away, and recording starts at once
     * only when the device is also touching.
     */
    fun start() {

        Log.d("CALBEVO_SERVICE", "start()")

        val manager = CalbevoManager.getInstance()
        if (manager.isConnected) {
            onReady()

            if (manager.isTouching)
                recording = true
        }

        with(manager) {
            addConnectionStatusListener(this@MeasurementCollector)
            addTouchingListener(this@MeasurementCollector)
            addWearStateListener(this@MeasurementCollector)
            addTemperatureListener(this@MeasurementCollector)
            addEcgListener(this@MeasurementCollector)
            addRespirationListener(this@MeasurementCollector)
            addRespirationRateListener(this@MeasurementCollector)
            addHeartRateListener(this@MeasurementCollector)
            addActivityTypeListener(this@MeasurementCollector)
            addPressureWearStateListener(this@MeasurementCollector)
            addPressureListener(this@MeasurementCollector)
            addStepsListener(this@MeasurementCollector)
            addOrientationListener(this@MeasurementCollector)
            addAccelerometerListener(this@MeasurementCollector)
            addSoundVolumeListener(this@MeasurementCollector)
            addSoundFeaturesListener(this@MeasurementCollector)
            addExerciseListener(this@MeasurementCollector)
        }

        FeatureStateManager.getInstance().addListener(this)

        // Cancelling first keeps repeated start calls from leaving two timestamp loops running.
        scope?.cancel()
        // broadcastCalbevoState runs as a child coroutine, so cancelling scope stops it along with
        // the one-second loop.
        scope = GlobalScope.launch {
            launch { broadcastCalbevoState() }
            while (isActive) {
                service?.updateTimestamp()
                delay(1000)
            }
        }
    }

    /**
     * Only unregisters and cancels. It neither ends the session nor clears buffers, and recording
     * keeps its value.
     */
    fun stop() {

        Log.d("CALBEVO_SERVICE", "stop()")

        with(CalbevoManager.getInstance()) {
            removeConnectionStatusListener(this@MeasurementCollector)
            removeTouchingListener(this@MeasurementCollector)
            removeWearStateListener(this@MeasurementCollector)
            removeTemperatureListener(this@MeasurementCollector)
            removeEcgListener(this@MeasurementCollector)
            removeRespirationListener(this@MeasurementCollector)
            removeRespirationRateListener(this@MeasurementCollector)
            removeHeartRateListener(this@MeasurementCollector)
            removeActivityTypeListener(this@MeasurementCollector)
            removePressureWearStateListener(this@MeasurementCollector)
            removePressureListener(this@MeasurementCollector)
            removeStepsListener(this@MeasurementCollector)
            removeOrientationListener(this@MeasurementCollector)
            removeAccelerometerListener(this@MeasurementCollector)
            removeSoundVolumeListener(this@MeasurementCollector)
            removeSoundFeaturesListener(this@MeasurementCollector)
            removeExerciseListener(this@MeasurementCollector)
        }

        FeatureStateManager.getInstance().removeListener(this)

        scope?.cancel()
        scope = null
    }

    /**
     * Throws when the Bluetooth manager singleton is absent. endTime is cleared but startTime is
     * kept, so leftover buffers resume with the old start once the next ECG batch sets endTime.
     */
    override fun onReady() {
        AppLogger.log("onConnected")

        val bluetoothManager = CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")
        bluetoothManager.onAutoPairConnect()

        heartRate = null
        respirationRate = null
        temperature = null
        endTime = null

        service?.updateTimestamp()
    }

    override fun onValue(value: Float) {
        if (!recording) return
        respirationSamples.add(value)
    }

    /**
     * The live value is updated first; only readings from 30 to 45 inclusive are buffered. For
     * example, 29.9 updates temperature but is not stored, while 45.0 is stored.
     */
    override fun onTemperature(value: Float) {

        if (!recording) return

        temperature = value

        // Фильтрация текмператур с сенсора
        if (value < 30 || value > 45) {
            return
        }

        val session = TemperatureSession().apply {
            `object` = value
        }
        temperatureSessions.add(session)
    }

    /**
     * Only transitions are kept, and the first one also stores the prior position. Starting from A
     * with an empty list, B gives [A, B], a second B adds nothing, and C gives [A, B, C].
     * Orientation appends three floats on every call.
     */
    override fun onBodyPosition(pitch: Float, roll: Float, yaw: Float, position: BodyPosition) {
        if (!recording) return

        synchronized(bodyPositionSamples) {
            if (bodyPosition != position) {
                if (bodyPositionSamples.isEmpty()) {
                    bodyPositionSamples.add(bodyPosition)
                }
                bodyPosition = position
                bodyPositionSamples.add(position)
            }
        }

        synchronized(orientationSamples) {
            orientationSamples.add(pitch)
            orientationSamples.add(roll)
            orientationSamples.add(yaw)
        }
    }

    /**
     * Not gated by recording, so features gathered between sessions stay until the next
     * clearBuffers.
     */
    override fun didReceiveSoundFeatures(calbevo: ICalbevo, features: FloatArray) {
        for (feature in features)
            soundFeatures.add(feature)
    }

    /**
     * The step count is narrowed from Long with toInt, which keeps only the low 32 bits; the
     * timestamp is ignored.
     */
    override fun didReceiveSteps(timestamp: Long, steps: Long) {
        if (!recording) return
        synchronized(stepsSamples) {
            stepsSamples.add(steps.toInt())
        }
    }

    override fun onPressureWearState(state: WearState) {
    }

    /**
     * Only enables recording; live values and times are left as they are.
     */
    override fun onConnected() {
        recording = true
    }

    /**
     * Not gated by recording, so samples also collect between sessions.
     */
    override fun onAcceleration(ax: Float, ay: Float, az: Float) {
        synchronized(accelerometerSamples) {
            accelerometerSamples.add(ax)
            accelerometerSamples.add(ay)
            accelerometerSamples.add(az)
        }
    }

    /**
     * The session is ended and saved before the live values reset and the service is told. The
     * missing-singleton exception is thrown only after that.
     */
    override fun onError() {
        AppLogger.log("onDisconnected")
        endSession()
        heartRate = null
        respirationRate = null
        temperature = null

        service?.showNotConnected()

        val bluetoothManager = CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")
        bluetoothManager.onAutoPairResult()
    }

    /**
     * Ends and stores the session but leaves the live values as they are.
     */
    override fun onDisconnected() {
        endSession()
    }

    /**
     * Before a batch is appended, a buffer above 30000 samples with an endTime set is saved and
     * cleared, and this batch then opens a new session. With 29990 buffered, a batch of 20 makes
     * 30010, which is saved on the following batch. The nested lock taken inside saveMeasurements
     * is safe because JVM monitors are reentrant.
     */
    override fun onEcgSamples(samples: FloatArray, timestamp: Long) {
        if (!recording) return

        synchronized(ecgSamples) {
            if (endTime != null
                && ecgSamples.size > 30000
            ) {
                AppLogger.log("Saving measurements")
                saveMeasurements()
                clearBuffers()
                startTime = null
                endTime = null
            }

            ecgSamples.addAll(samples.asList())

            if (startTime == null) {
                // The timestamp is treated as epoch milliseconds. The first batch sets the start.
                startTime = Timestamp(timestamp)
            }

            // A timestamp earlier than endTime is logged and ignored, so endTime never moves
            // backwards. When endTime is null it compares against 0, so any non-negative timestamp is
            // accepted.
            if ((endTime?.time ?: 0) > timestamp) {
                AppLogger.logException(Throwable("endTime(${endTime?.time}) > timestamp($timestamp)"))
            } else {
                endTime = Timestamp(timestamp)
            }
        }
    }

    /**
     * Every HRV sample is kept, but bpm is buffered only within 40 to 200 inclusive. A bpm of 39
     * still sets heartRate to 39 without being stored.
     */
    override fun onHeartRate(samples: IntArray, bpm: Int) {
        if (!recording) return

        synchronized(this.hrvSamples) {
            this.hrvSamples.addAll(samples.asList())
        }

        heartRate = bpm
        if (bpm in 40..200) {
            bpms.add(bpm)
        }
    }

    /**
     * A value of -1 means no reading and is not buffered; any other value, including 0, is stored,
     * and the live value takes -1 as well.
     */
    override fun onRespirationRate(value: Int) {
        if (!recording) return
        respirationRate = value
        if (value != -1) {
            respirationRates.add(value)
        }
    }

    /**
     * The type argument is ignored; each spo2 value is buffered as it arrives.
     */
    override fun onUpdate(spo2: Int, type: Int) {
        if (!recording) return

        spo2s.add(spo2)
    }

    /**
     * Mapped by enum ordinal, and unknown ordinals are dropped. It is not gated by recording, and
     * lastActivity also changes, so later sessions start from it.
     */
    override fun onActivityType(activityType: ActivityType) {
        val activity = when (activityType.ordinal) {
            0 -> "automotive"
            1 -> "walking"
            2 -> "running"
            3 -> "cycling"
            4 -> "stationary"
            else -> null
        }

        activity?.let {
            activities.add(it)
            lastActivity = it
        }
    }

    /**
     * Not gated by recording.
     */
    override fun onSoundVolume(value: Int) {
        soundVolumeSamples.add(value)
    }

    /**
     * Raw samples fill pressureSamples; the timestamp is ignored.
     */
    override fun onRawSamples(timestamp: Long, samples: ShortArray) {
        if (!recording) return
        synchronized(pressureSamples) {
            pressureSamples.addAll(samples.asIterable())
        }
    }

    /**
     * Nothing is sent until a service has been set; the broadcast carries exercise.value as
     * activity_id.
     */
    override fun onExercise(exercise: Exercise) {
        service?.let {
            val id = exercise.value

            val intent = Intent().apply {
                action = "com.calbevo.api.ACTIVITY_PERFORMED"
                putExtra("activity_id", id)
            }
            it.sendBroadcast(intent)
        }
    }

    override fun onReset() {
    }

    /**
     * Ordinals 3 and 4 show the same state, and any other ordinal throws. Recording and buffers
     * are not touched here.
     */
    override fun onWearState(wearState: WearState) {
        AppLogger.debug("onWearStateChanged $wearState")
        when (wearState.ordinal) {
            0 -> service?.showWearOn()
            1 -> service?.showUpsideDown()
            2 -> service?.showLoose()
            3 -> service?.showWearCalbevo()
            4 -> service?.showWearCalbevo()
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
