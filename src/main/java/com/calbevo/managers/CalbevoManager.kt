/*
 * Receives callbacks from the device SDK for one wearable connection, keeps the latest readings in
 * read-only properties, and passes each event to a separate list of listeners for that kind of
 * event. On connect it stores the device, attaches the synchronizer and update delegates, and
 * sends the setup commands one per acknowledgement before starting synchronization. Disconnect
 * clears the device reference and resets the connection and touch state and most cached readings.
 * Callers add and remove listeners from outside, and every dispatch loop holds that list's monitor
 * while it iterates. Heart rate, skin temperature and ECG timestamps are range-checked, and
 * failing values are dropped before they are cached or dispatched.
 */
package com.calbevo.managers

import com.calbevo.bluetooth.callbacks.StateListener
import com.calbevo.listeners.device.AccelerationListener
import com.calbevo.listeners.device.ActionListener
import com.calbevo.listeners.device.ActivityTypeListener
import com.calbevo.listeners.device.BodyPositionListener
import com.calbevo.listeners.device.ConnectionListener
import com.calbevo.listeners.device.ContactListener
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
import com.calbevo.sdk.communication.ActivityType
import com.calbevo.sdk.communication.CalbevoDelegate
import com.calbevo.sdk.communication.BodyPosition
import com.calbevo.sdk.communication.Exercise
import com.calbevo.sdk.communication.ICalbevo
import com.calbevo.sdk.communication.WearState
import com.calbevo.sdk.internal.InternalDelegate
import shared.util.common.helpers.MathUtil
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@Suppress("unused")
class CalbevoManager : CalbevoDelegate, InternalDelegate {

    companion object {
        /**
         * Created when the companion object is initialized, and getInstance always returns this
         * same object.
         */
        private val INSTANCE = CalbevoManager()

        private val EXECUTOR = ThreadPoolExecutor(4, 4, 0, TimeUnit.SECONDS, LinkedBlockingQueue(128))

        val EMPTY: CalbevoManager? = null

        @JvmStatic
        fun getInstance(): CalbevoManager {
            return INSTANCE
        }
    }

    /**
     * Set in didConnectCalbevo and cleared in didDisconnectCalbevo, so it is null whenever no device
     * is connected.
     */
    var calbevo: ICalbevo? = null
        private set

    /**
     * True from didConnectCalbevo until didDisconnectCalbevo and never set anywhere else.
     */
    var isConnected = false
        private set

    /**
     * Only valid when touchingKnown is true. Before the first wear-state change it is false
     * whatever the device reports.
     */
    var isTouching = false
        private set

    /**
     * False after construction and after each disconnect, so the next wearStateDidChange always
     * notifies touching listeners, even if isTouching would not change.
     */
    private var touchingKnown = false

    /**
     * Null until the first battery report and again after a disconnect, so callers can tell a
     * level that is missing from a real reading.
     */
    var batteryLevel: Int? = null
        private set
    /**
     * Mean of the last accepted hrv array, cut toward zero, and not the mean of heartRate values.
     * For example, hrv [800, 810, 806] averages 805.33 and is stored as 805.
     */
    var averageHeartRate: Int = 0
        private set
    var heartRate: Int = 0
        private set
    /**
     * Zero means no reading has been accepted yet. didReceiveHeartRate checks for that before it
     * compares.
     */
    var minHeartRate: Int = 0
        private set
    var maxHeartRate: Int = 0
        private set
    var skinTemperature: Float = 0F
        private set
    var respirationRate: Int = 0
        private set
    var wearState = WearState.detached
        private set
    /**
     * Written only by pressureWearStateDidChange and kept apart from wearState, which drives the
     * touching logic.
     */
    var pressureWearState = WearState.detached
        private set

    /**
     * Sent in list order, front to back, one per acknowledgement. The order here is the order the
     * device receives them.
     */
    private val setupCommands = listOf(
        "sync enable ecg",
        "sync enable respiration",
        "sync enable activity",
        "sync enable steps",
        "sync enable heartRate",
        "sync enable temperature"

    )

    /**
     * Replaced with a fresh copy on each connection, so removeAt never changes setupCommands and a
     * reconnect starts again from the first command.
     */
    private var commands = ArrayList<String>()

    // Sends the pending setup commands one by one, then starts synchronization
    private fun sendNextCommand() {
        if (commands.size > 0) {
            // The list is refilled on every connection. If calbevo is null, the command is still
            // consumed but nothing is sent.
            calbevo?.send(commands.removeAt(0))
        } else {
            calbevo?.startSynchronization()
        }
    }

    /**
     * Receives connect and disconnect notices, device messages, and a fetchLogs call for each
     * accepted ECG batch.
     */
    private val logger: CalbevoLogger = CalbevoLogger()

    /**
     * Gets the battery level from didReceiveBatteryLevel. Every list below is filled only through
     * its matching add method.
     */
    private val batteryStatusListeners = MathUtil.newList<ContactListener>()

    private val connectionStatusListeners = MathUtil.newList<StateListener>()

    private val temperatureListeners = MathUtil.newList<ScalarListener>()

    private val respirationListeners = MathUtil.newList<ValueListener>()

    private val respirationRateListeners = MathUtil.newList<CountListener>()

    private val ecgListeners = MathUtil.newList<EcgSamplesListener>()

    private val heartRateListeners = MathUtil.newList<IntSamplesListener>()

    private val touchingListeners = MathUtil.newList<ConnectionListener>()

    private val wearStateListeners = MathUtil.newList<WearChangeListener>()

    private val activityTypeListeners = MathUtil.newList<ActivityTypeListener>()

    private val pressureWearStateListeners = MathUtil.newList<WearStateListener>()

    private val pressureListeners = MathUtil.newList<RawSamplesListener>()

    private val stepsListeners = MathUtil.newList<StepsListener>()

    private val orientationListeners = MathUtil.newList<BodyPositionListener>()

    private val accelerometerListeners = MathUtil.newList<AccelerationListener>()

    private val soundVolumeListeners = MathUtil.newList<IndexListener>()

    private val soundFeaturesListeners = MathUtil.newList<SoundFeaturesListener>()

    private val userEventListeners = MathUtil.newList<ActionListener>()

    private val exerciseListeners = MathUtil.newList<ExerciseListener>()

    fun addSoundFeaturesListener(listener: SoundFeaturesListener) {
        soundFeaturesListeners.add(listener)
    }

    fun addSoundVolumeListener(listener: IndexListener) {
        soundVolumeListeners.add(listener)
    }

    fun addTemperatureListener(listener: ScalarListener) {
        temperatureListeners.add(listener)
    }

    fun addTouchingListener(listener: ConnectionListener) {
        touchingListeners.add(listener)
    }

    fun addUserEventListener(listener: ActionListener) {
        userEventListeners.add(listener)
    }

    fun addWearStateListener(listener: WearChangeListener) {
        wearStateListeners.add(listener)
    }

    fun removeAccelerometerListener(listener: AccelerationListener) {
        accelerometerListeners.remove(listener)
    }

    fun removeActivityTypeListener(listener: ActivityTypeListener) {
        activityTypeListeners.remove(listener)
    }

    fun removeBatteryStatusListener(listener: ContactListener) {
        batteryStatusListeners.remove(listener)
    }

    fun removeConnectionStatusListener(listener: StateListener) {
        connectionStatusListeners.remove(listener)
    }

    fun removeEcgListener(listener: EcgSamplesListener) {
        ecgListeners.remove(listener)
    }

    fun removeHeartRateListener(listener: IntSamplesListener) {
        heartRateListeners.remove(listener)
    }

    fun removeExerciseListener(listener: ExerciseListener) {
        exerciseListeners.remove(listener)
    }

    fun removeOrientationListener(listener: BodyPositionListener) {
        orientationListeners.remove(listener)
    }

    fun removePressureWearStateListener(listener: WearStateListener) {
        pressureWearStateListeners.remove(listener)
    }

    fun removePressureListener(listener: RawSamplesListener) {
        pressureListeners.remove(listener)
    }

    fun removeStepsListener(listener: StepsListener) {
        stepsListeners.remove(listener)
    }

    fun removeRespirationListener(listener: ValueListener) {
        respirationListeners.remove(listener)
    }

    fun removeRespirationRateListener(listener: CountListener) {
        respirationRateListeners.remove(listener)
    }

    fun removeSoundFeaturesListener(listener: SoundFeaturesListener) {
        soundFeaturesListeners.remove(listener)
    }

    fun removeSoundVolumeListener(listener: IndexListener) {
        soundVolumeListeners.remove(listener)
    }

    fun removeTemperatureListener(listener: ScalarListener) {
        temperatureListeners.remove(listener)
    }

    fun removeTouchingListener(listener: ConnectionListener) {
        touchingListeners.remove(listener)
    }

    fun removeUserEventListener(listener: ActionListener) {
        userEventListeners.remove(listener)
    }

    fun removeWearStateListener(listener: WearChangeListener) {
        wearStateListeners.remove(listener)
    }

    /**
     * Command trace with the six setup commands: connect sends command 1, acknowledgements 1 to 5
     * send commands 2 to 6, and acknowledgement 6 finds the list empty and starts synchronization.
     */
    override fun didConnectCalbevo(calbevo: ICalbevo) {
        AppLogger.log("didConnectCalbevo serial number: $calbevo")
        // Must run before sendNextCommand, because sendNextCommand reads this.calbevo. With it
        // still null, the first command would be dropped silently.
        calbevo.internalCalbevo.internalDelegate = this
        logger.onCalbevoConnected()
        this.calbevo = calbevo
        // Both delegates are assigned again on every connection, so a new device object is wired
        // the same way as the previous one.
        calbevo.calbevoSynchronizationDelegate = CalbevoSynchronizer
        this.calbevo?.internalCalbevo?.updateDelegate = UpdateManager
        // Set before the command sequence starts, so listeners called from onReady below already
        // see isConnected as true.
        isConnected = true

        commands = ArrayList(setupCommands)
        sendNextCommand()

        // onReady fires right after the first setup command is sent, before the rest are
        // acknowledged and before synchronization starts.
        synchronized(this.connectionStatusListeners) {
            for (listener in connectionStatusListeners)
                listener.onReady()
        }
    }

    override fun didDetectExercise(calbevo: ICalbevo, exercise: Exercise) {
        synchronized(exerciseListeners) {
            for (listener in exerciseListeners) {
                listener.onExercise(exercise)
            }
        }
    }

    override fun didDetectUserEvent() {
        synchronized(userEventListeners) {
            for (listener in userEventListeners)
                listener.onAction()
        }
    }

    override fun didDisconnectCalbevo(calbevo: ICalbevo) {
        AppLogger.log("didDisconnectCalbevo")
        logger.onCalbevoDisconnected()
        this.calbevo = null
        this.isConnected = false
        this.isTouching = false
        this.touchingKnown = false

        // Resets wearState without calling wear-state listeners. Together with touchingKnown set
        // to false, the next wearStateDidChange reports touching again from a clean state.
        wearState = WearState.detached
        // Battery goes back to null, not 0, to mean no reading. The heart-rate minimum and maximum
        // go back to 0, which is their unset marker.
        batteryLevel = null
        heartRate = 0
        minHeartRate = 0
        maxHeartRate = 0
        skinTemperature = 0.0f
        respirationRate = 0
        // Receives the disconnecting device, because this.calbevo has already been set to null
        // above.
        UpdateManager.clearUpdateInProgress(calbevo)

        // Connection listeners get onError on every disconnect. That is the only disconnect signal
        // they receive from this class.
        synchronized(connectionStatusListeners) {
            for (listener in connectionStatusListeners)
                listener.onError()
        }
    }

    override fun didReceiveAccelerometer(calbevo: ICalbevo, timestamp: Long, x: Float, y: Float, z: Float) {
        synchronized(accelerometerListeners) {
            for (listener in accelerometerListeners)
                listener.onAcceleration(x, y, z)
        }
    }

    override fun didReceiveActivity(calbevo: ICalbevo, timestamp: Long, activity: ActivityType) {
        synchronized(activityTypeListeners) {
            for (listener in activityTypeListeners)
                listener.onActivityType(activity)
        }
    }

    override fun didReceiveBatteryLevel(calbevo: ICalbevo, batteryLevel: Int) {
        AppLogger.debug("didReceiveBatteryLevel $batteryLevel")
        this.batteryLevel = batteryLevel

        synchronized(batteryStatusListeners) {
            for (listener in batteryStatusListeners)
                listener.onBatteryLevel(batteryLevel, false)
        }
    }

    /**
     * Each acknowledgement moves the setup sequence forward by one step. After the list is empty,
     * every further acknowledgement calls startSynchronization again.
     */
    override fun didReceiveCommand(calbevo: ICalbevo) {
        sendNextCommand()
    }

    override fun didReceiveECG(calbevo: ICalbevo, timestamp: Long, values: FloatArray) {
        // Rejects negative timestamps and any timestamp more than one hour (3,600,000 ms) ahead of
        // the phone clock. With now = 1,000,000, a timestamp of 4,600,001 is logged and dropped,
        // and 4,600,000 passes.
        if (timestamp < 0 || System.currentTimeMillis() + 60L * 60 * 1000 < timestamp) {
            AppLogger.logException(Throwable("didReceiveECG - invalid timestamp: $timestamp"))
            return
        }

        // Called only after the timestamp check, so a rejected batch triggers no log fetch and
        // reaches no listener.
        logger.fetchLogs(calbevo)

        synchronized(ecgListeners) {
            for (listener in ecgListeners)
                listener.onEcgSamples(values, timestamp)
        }
    }

    override fun didReceiveError(error: String) {
        AppLogger.logException(Exception("CalbevoSDKError: $error"))
    }

    override fun didReceiveFirmwareInformation(updatable: Boolean, updatableVersion: String) {
        UpdateManager.didReceiveFirmwareInformation(updatable, updatableVersion)
    }


    override fun didReceiveHeartRate(calbevo: ICalbevo, timestamp: Long, hrv: IntArray, heartRate: Int) {
        // Accepts only 40 to 220 inclusive. A rejected value changes no cached field and reaches
        // no listener.
        if (heartRate < 40 || heartRate > 220)
            return

        this.heartRate = heartRate
        // Example: accepted readings 72, 65 and 90 leave min at 65 and max at 90. The zero check
        // makes 72 the first minimum instead of leaving it at 0.
        if (minHeartRate == 0 || minHeartRate > heartRate) minHeartRate = heartRate
        if (maxHeartRate < heartRate) maxHeartRate = heartRate

        // An empty hrv array averages to NaN, which toInt turns into 0.
        averageHeartRate = hrv.average().toInt()

        synchronized(heartRateListeners) {
            for (listener in heartRateListeners)
                listener.onHeartRate(hrv, heartRate)
        }
    }

    override fun didReceiveMessage(calbevo: ICalbevo, process: String, message: String) {
        logger.onMessageReceived(calbevo, process, message)
    }

    override fun didReceiveOrientation(calbevo: ICalbevo, timestamp: Long, x: Float, y: Float, z: Float, bodyPosition: BodyPosition) {
        synchronized(orientationListeners) {
            for (listener in orientationListeners)
                listener.onBodyPosition(x, y, z, bodyPosition)
        }
    }

    override fun didReceivePressure(calbevo: ICalbevo, timestamp: Long, values: IntArray) {
        synchronized(pressureListeners) {
            for (listener in pressureListeners)
                // Each value keeps only its low 16 bits, so 40000 becomes -25536. A new ShortArray
                // is built for each listener.
                listener.onRawSamples(timestamp, values.map { it.toShort() }.toShortArray())
        }
    }

    override fun didReceiveRespiration(calbevo: ICalbevo, timestamp: Long, values: FloatArray) {
        synchronized(respirationListeners) {
            for (listener in respirationListeners)
                // Each listener gets every sample in order, one onValue call per sample, before
                // the next listener gets any.
                values.forEach { value -> listener.onValue(value) }
        }
    }

    override fun didReceiveRespirationRate(calbevo: ICalbevo, timestamp: Long, rate: Int) {
        // Stored and dispatched as received, with no range check, unlike heart rate and skin
        // temperature.
        respirationRate = rate
        synchronized(respirationRateListeners) {
            for (listener in respirationRateListeners)
                listener.onRespirationRate(rate)
        }
    }

    override fun didReceiveSkinTemperature(calbevo: ICalbevo, timestamp: Long, skinTemperature: Float) {
        // Closed range, so 20.0 and 50.0 are accepted and 19.9 is logged and dropped without
        // changing skinTemperature.
        if (skinTemperature !in 20.0f..50.0f) {
            AppLogger.logException(Exception("Received invalid temperature: $skinTemperature"))
            return
        }
        AppLogger.debug("didReceiveSkinTemperature $skinTemperature")
        this.skinTemperature = skinTemperature
        synchronized(temperatureListeners) {
            for (listener in temperatureListeners)
                listener.onTemperature(skinTemperature)
        }
    }

    override fun didReceiveSoundFeatures(calbevo: ICalbevo, values: FloatArray) {
        synchronized(soundFeaturesListeners) {
            for (listener in soundFeaturesListeners)
                // Listeners get the device and the feature array unchanged, with no copy and no
                // cached field.
                listener.didReceiveSoundFeatures(calbevo, values)
        }
    }

    override fun didReceiveSoundVolume(calbevo: ICalbevo, timestamp: Long, volume: Int) {
        synchronized(soundVolumeListeners) {
            for (listener in soundVolumeListeners)
                listener.onSoundVolume(volume)
        }
    }

    override fun didReceiveSteps(calbevo: ICalbevo, timestamp: Long, steps: Long) {
        synchronized(stepsListeners) {
            for (listener in stepsListeners)
                listener.didReceiveSteps(timestamp, steps)
        }
    }

    fun addAccelerometerListener(listener: AccelerationListener) {
        accelerometerListeners.add(listener)
    }

    fun addActivityTypeListener(listener: ActivityTypeListener) {
        activityTypeListeners.add(listener)
    }

    fun addBatteryStatusListener(listener: ContactListener) {
        batteryStatusListeners.add(listener)
    }

    fun addConnectionStatusListener(listener: StateListener) {
        connectionStatusListeners.add(listener)
    }

    fun addEcgListener(listener: EcgSamplesListener) {
        ecgListeners.add(listener)
    }

    fun addHeartRateListener(listener: IntSamplesListener) {
        heartRateListeners.add(listener)
    }

    fun addExerciseListener(listener: ExerciseListener) {
        exerciseListeners.add(listener)
    }

    fun addOrientationListener(listener: BodyPositionListener) {
        orientationListeners.add(listener)
    }

    fun addPressureWearStateListener(listener: WearStateListener) {
        pressureWearStateListeners.add(listener)
    }

    fun addPressureListener(listener: RawSamplesListener) {
        pressureListeners.add(listener)
    }

    fun addStepsListener(listener: StepsListener) {
        stepsListeners.add(listener)
    }

    fun addRespirationListener(listener: ValueListener) {
        respirationListeners.add(listener)
    }

    fun addRespirationRateListener(listener: CountListener) {
        respirationRateListeners.add(listener)
    }

    override fun pressureWearStateDidChange(calbevo: ICalbevo, state: WearState) {
        AppLogger.log("pressureWearStateDidChange $state")
        // Only the pressure wear state is updated here. The touching state depends on
        // wearStateDidChange alone.
        pressureWearState = state

        synchronized(pressureWearStateListeners) {
            for (listener in pressureWearStateListeners)
                listener.onPressureWearState(state)
        }
    }

    override fun wearStateDidChange(calbevo: ICalbevo, wearState: WearState) {
        AppLogger.log("wearStateDidChange $wearState")

        this.wearState = wearState

        // Wear-state listeners are called on every callback, even when the same state arrives
        // twice in a row.
        synchronized(wearStateListeners) {
            for (listener in wearStateListeners)
                listener.onWearState(wearState)
        }


        // Touching listeners are only notified when the touching state actually changes
        val nowTouching = wearState == WearState.placedProperly || wearState == WearState.loose
        // Example: detached to loose calls onConnected, loose to placedProperly is skipped because
        // both count as touching, and placedProperly to detached calls onDisconnected.
        if (touchingKnown && nowTouching == isTouching)
            return

        this.touchingKnown = true
        this.isTouching = nowTouching

        synchronized(touchingListeners) {
            for (listener in touchingListeners) {
                if (nowTouching) {
                    listener.onConnected()
                } else {
                    listener.onDisconnected()
                }
            }
        }
    }

    /**
     * Gyroscope, magnetometer and quaternion readings are dropped: no field or listener list
     * receives them.
     */
    override fun didReceiveGyroscope(calbevo: ICalbevo, timestamp: Long, x: Float, y: Float, z: Float) {}

    override fun didReceiveMagnetometer(calbevo: ICalbevo, timestamp: Long, x: Float, y: Float, z: Float) {}

    override fun didReceiveQuaternion(calbevo: ICalbevo, timestamp: Long, w: Float, x: Float, y: Float, z: Float) {}
}
