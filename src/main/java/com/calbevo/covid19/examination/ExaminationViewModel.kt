/*
 * Runs one examination session for the screen. It listens to the band, the pulse oximeter,
 * Bluetooth and synchronization, and folds their events into one immutable ExaminationFullState
 * held in a MutableStateFlow. That state moves through CanStart/CannotStart, Started,
 * WaitingForSynchronization, AskingForQuestionnaire and Done. Device callbacks funnel into
 * updateDeviceState, updateExaminationState and updateReadiness, which recompute placement,
 * battery buckets, whether a start is allowed and the info banner, and can stop a running
 * examination when a device comes off. start registers the listeners and release removes them,
 * while onStartPressed and onStopPressed set the startTime–endTime window that synchronization
 * polling and the user-event upload both read.
 */
package com.calbevo.covid19.examination

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.text.format.DateFormat
import com.calbevo.CalbevoApplication
import com.calbevo.bluetooth.callbacks.StateListener
import com.calbevo.listeners.device.ActionListener
import com.calbevo.listeners.device.ActivityTypeListener
import com.calbevo.listeners.device.ContactListener
import com.calbevo.listeners.device.CountListener
import com.calbevo.listeners.device.EcgSamplesListener
import com.calbevo.listeners.device.IntSamplesListener
import com.calbevo.listeners.device.RawSamplesListener
import com.calbevo.listeners.device.ScalarListener
import com.calbevo.listeners.device.WearChangeListener
import com.calbevo.listeners.device.WearStateListener
import com.calbevo.dashboard.DashboardState
import com.calbevo.database.VitalsDatabaseHelper
import com.calbevo.log.AppLogger
import com.calbevo.managers.CalbevoBluetoothManager
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.AuthManager
import com.calbevo.managers.BluetoothStateManager
import com.calbevo.managers.NotificationHelper
import com.calbevo.managers.PulsoxManager
import com.calbevo.managers.PulsoxState
import com.calbevo.managers.SynchronizationState
import com.calbevo.managers.SynchronizationManager
import com.calbevo.managers.UserEventRepository
import com.calbevo.models.ExaminationType
import com.calbevo.models.MessageRequest
import com.calbevo.models.UserEvents
import com.calbevo.models.VitalsRecord
import com.calbevo.sdk.communication.ActivityType
import com.calbevo.sdk.communication.WearState
import com.calbevo.chart.LineChartState
import com.calbevo.covid19.examination.animation.ClearLastMacAction
import com.calbevo.covid19.main.toRequestString
import com.calbevo.upload.ApiClientProvider
import device.external.sensor.ExternalSensor
import java.sql.Timestamp
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One object implements every device, Bluetooth and synchronization listener, so each callback
 * reads and replaces the same _state; every change is made with copy on the current value, so the
 * flow only ever holds whole snapshots.
 */
class ExaminationViewModel(
    val examinationType: ExaminationType,
    private val context: Context
) : StateListener, WearChangeListener, ActivityTypeListener, EcgSamplesListener, IntSamplesListener, ScalarListener, CountListener, WearStateListener, RawSamplesListener, ContactListener, ActionListener, com.calbevo.managers.StateListener, BluetoothStateManager.BluetoothStateListener, SynchronizationManager.SynchronizationListener {

    /**
     * Timer coroutine from onStartPressed; its loop also ends on its own once examinationState
     * leaves Started.
     */
    private var timerJob: Job? = null
    private var stopJob: Job? = null
    private var syncJob: Job? = null

    /**
     * May be null; waitForSynchronization throws inside its coroutine when it is.
     */
    private val database: VitalsDatabaseHelper? = VitalsRecord.getDatabase()

    /**
     * Initial snapshot: each chart's lastUpdate is set one packetInterval in the past (40 ms for
     * ECG, 500 ms for nasal pressure), and examinationSecondsPassed starts at examinationTime, so
     * a countdown shows the full duration before the start.
     */
    private val _state = MutableStateFlow(
        ExaminationFullState(
            examinationType = examinationType,
            examinationState = ExaminationState.CanStart,
            examinationInfo = ExaminationInfo.DevicesNotReady,
            btEnabled = true,
            calbevoState = SensorPlacement.Disconnected,
            ecgPoints = LineChartState(points = emptyList(), lastUpdate = System.currentTimeMillis() - 40, maxPoints = 500, packetInterval = 40, valuesPerPacket = 5),
            heartRate = 0,
            temperature = 0f,
            spo2 = 0,
            activity = ActivityType.STILL,
            batteryLevel = BatteryLevel.Unknown,
            pulsoxState = DeviceWearState.NotConnected,
            pulsoxConnecting = false,
            calbevoRespirationRate = 0,
            nasalCannulaState = DeviceWearState.NotConnected,
            nasalRespirationPoints = LineChartState(points = emptyList(), lastUpdate = System.currentTimeMillis() - 500, maxPoints = 200, packetInterval = 500, valuesPerPacket = 5),
            examinationSecondsPassed = examinationType.examinationTime,
            showPulsoxLostDialog = false,
            showNasalCannulaLostDialog = false,
            showSynchronizationErrorDialog = false,
            showNightExaminationInfoDialog = false,
            showEndExaminationWarningDialog = false,
            showBluetoothDialog = false,
        )
    )

    private val criticalLevel: Int = 10
    /**
     * Band battery at or below this percentage is bucketed as Low in updateDeviceState, which
     * makes updateReadiness report low battery.
     */
    private val lowLevel: Int = 20
    private val fullLevel: Int = 95
    /**
     * Compared only with fullLevel in isAboveThreshold.
     */
    private val wearThreshold: Int = 90

    /**
     * Set once the oximeter sends its first positive SpO2 after a connect, so WearOn and the
     * wear-check arming happen once per connection.
     */
    private var pulsoxPlaced: Boolean = false
    /**
     * Recomputed from the phone's battery broadcast on every updateBatteryStatus call.
     */
    private var phoneBatteryLow: Boolean = false
    /**
     * Both server flags come from onSyncStateChanged and only affect which info banner
     * updateReadiness picks.
     */
    private var serverConnectionFailed: Boolean = false
    private var synchronizationInProgress: Boolean = false

    /**
     * Guards start so the listeners are registered at most once.
     */
    private var initialized: Boolean = false

    /**
     * Loss checks start disarmed (true) so no lost-device dialog appears before a device has been
     * seen worn; onStateChanged and onPressureWearState arm them by setting false, and a detected
     * loss disarms them again, so each loss is handled once.
     */
    private var wearChecked: Boolean = true
    private var detachedChecked: Boolean = true

    var active: Boolean = false

    /**
     * Together these bound the examination window used for the measurement query and the uploaded
     * user events.
     */
    private var startTime: Long = 0L
    private var endTime: Long = 0L

    val currentState: ExaminationFullState
        get() = _state.value

    val state: MutableStateFlow<ExaminationFullState>
        get() = _state

    /**
     * Whole seconds since startTime, truncated; for example 12 999 ms elapsed gives 12.
     */
    private val secondsPassed: Int
        get() = ((System.currentTimeMillis() - startTime) / 1000).toInt()

    /** Internal storage for the examination update callback. */
    private var tickCallback: ((Int?) -> Unit)? = TickCallback
    /**
     * Holds disconnection alerts; onReady stops them, onError raises one, release cancels its job.
     */
    private val alertHandler: ExaminationNotifications = ExaminationNotifications()

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent without registering a receiver, then
     * refreshes the banner; for example level 40 of scale 100 gives 40f, below 50, so
     * phoneBatteryLow is true unless the phone is charging or full.
     */
    fun updateBatteryStatus() {
        val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        if (batteryStatus != null) {
            val batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val batteryScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            val batteryPct = batteryLevel * 100 / batteryScale.toFloat()

            val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            phoneBatteryLow = batteryPct < 50f && !isCharging
        }
        updateReadiness()
    }

    /**
     * Logs only real changes, but always stores the value and re-evaluates, so a repeated state
     * still runs the wear checks.
     */
    private fun setPulsoxState(pulsoxState: DeviceWearState) {
        if (pulsoxState != currentState.pulsoxState)
            AppLogger.log("PulsoxState changed: $pulsoxState")
        _state.value = _state.value.copy(pulsoxState = pulsoxState)
        updateExaminationState()
    }

    private fun setNasalCannulaState(nasalCannulaState: DeviceWearState) {
        _state.value = _state.value.copy(nasalCannulaState = nasalCannulaState)
        updateExaminationState()
    }

    private fun showQuestionnaire() {
        _state.value = _state.value.copy(examinationState = ExaminationState.AskingForQuestionnaire)
    }

    /**
     * Only acts from Started. It asks SynchronizationManager for a tick, then polls the database
     * once per second; the loop ends as soon as the query over the examination window returns
     * nothing or only corrupted samples, or when something else moves the state away from
     * WaitingForSynchronization.
     */
    private fun waitForSynchronization() {
        if (_state.value.examinationState != ExaminationState.Started) {
            return
        }
        _state.value = _state.value.copy(examinationState = ExaminationState.WaitingForSynchronization)
        syncJob = GlobalScope.launch {
            val db = database ?: throw Exception("db is not available!")
            SynchronizationManager.getInstance().requestTick()
            while (true) {
                val userEmail = AuthManager.getInstance().keyEmail!!
                val samples = db.queryMeasurements(userEmail, Timestamp(startTime), Timestamp(endTime))
                val corruptedSamplesOnly = samples.all { it.isCorrupted() }
                // The first check runs before any delay, so an already empty window leads straight
                // to the questionnaire.
                if (samples.isEmpty() || corruptedSamplesOnly) {
                    break
                }
                delay(1000L)
                if (_state.value.examinationState != ExaminationState.WaitingForSynchronization) {
                    break
                }
            }
            // Re-checked because stopExamination or finishExamination may have changed the state
            // while polling; the questionnaire is shown only if still waiting.
            if (_state.value.examinationState == ExaminationState.WaitingForSynchronization) {
                showQuestionnaire()
            }
        }
    }

    /**
     * Compares two fixed fields: 95 > 90 gives true, so during Started the branch below depends
     * only on band placement.
     */
    private fun isAboveThreshold(): Boolean = fullLevel > wearThreshold

    /**
     * All three devices must report worn: oximeter WearOn, band PlacedProperly and cannula WearOn;
     * any one missing makes the start impossible.
     */
    private fun isDevicePlaced(): Boolean =
        _state.value.pulsoxState == DeviceWearState.WearOn && _state.value.calbevoState == SensorPlacement.PlacedProperly && _state.value.nasalCannulaState == DeviceWearState.WearOn

    private fun updateCanStart() {
        // Overwrites any current examinationState, so callers use it only when no examination is
        // running or when resetting after one.
        _state.value = _state.value.copy(examinationState = if (isDevicePlaced()) ExaminationState.CanStart else ExaminationState.CannotStart)
    }

    /**
     * Central re-evaluation after any device change. It refreshes phone battery, recomputes
     * CanStart/CannotStart when idle and, while Started, stops the examination when the band is no
     * longer placed properly or an armed device is lost.
     */
    private fun updateExaminationState() {
        updateBatteryStatus()
        when (_state.value.examinationState) {
            ExaminationState.CanStart, ExaminationState.CannotStart -> {
                updateCanStart()
            }
            else -> {}
        }

        when (_state.value.examinationState) {
            ExaminationState.Started -> {
                when {
                    _state.value.calbevoState == SensorPlacement.PlacedProperly && isAboveThreshold() -> {
                        // Fires only after a pulse-oximeter reading armed wearChecked; it shows
                        // the lost dialog, disarms the check and stops.
                        if (!wearChecked && _state.value.pulsoxState != DeviceWearState.WearOn) {
                            _state.value = _state.value.copy(showPulsoxLostDialog = true)

                            wearChecked = true
                            stopExamination()
                        } else if (_state.value.pulsoxState == DeviceWearState.WearOn && _state.value.showPulsoxLostDialog) {
                            _state.value = _state.value.copy(showPulsoxLostDialog = false)
                            stopExamination()
                        }

                        // Same one-shot pattern for the cannula, armed by a properly placed
                        // pressure wear state.
                        if (!detachedChecked && _state.value.nasalCannulaState != DeviceWearState.WearOn) {
                            _state.value = _state.value.copy(showNasalCannulaLostDialog = true)

                            detachedChecked = true
                            stopExamination()
                        }
                    }

                    else -> {
                        // The band is no longer placed properly, so a Started examination ends at
                        // once.
                        stopExamination()
                    }
                }
            }
            else -> {}
        }

        updateReadiness()
    }

    /**
     * Picks one info banner in strict priority: Bluetooth off, then server failure (split by
     * whether sync is running), phone battery low, band battery low, else OK only when all devices
     * are placed and the band battery is known. For example Bluetooth off with a low phone battery
     * still shows BluetoothDisabled.
     */
    private fun updateReadiness() {
        val oldExaminationInfo = _state.value.examinationInfo
        // Only the band battery is bucketed here; the phone battery is the separate
        // phoneBatteryLow flag.
        val atLeastOneBatteryIsLow = _state.value.batteryLevel == BatteryLevel.Low

        val newExaminationInfo = when {
            !_state.value.btEnabled -> ExaminationInfo.BluetoothDisabled
            serverConnectionFailed -> if (synchronizationInProgress) ExaminationInfo.ServerConnectionFailedInProgress else ExaminationInfo.ServerConnectionFailed
            phoneBatteryLow -> ExaminationInfo.PhoneLowBatter
            atLeastOneBatteryIsLow -> ExaminationInfo.AidmedLowBattery
            else -> if (isDevicePlaced() && _state.value.batteryLevel != BatteryLevel.Unknown) ExaminationInfo.OK else ExaminationInfo.DevicesNotReady
        }

        // The message is shown only on the transition into OK, not on every refresh while already
        // OK, and never in special mode.
        if (newExaminationInfo == ExaminationInfo.OK && newExaminationInfo != oldExaminationInfo) {
            if (!AuthManager.getInstance().isSpecialMode) {
                NotificationHelper.showMessage("Wszystko gra. Lekarz teraz odbiera Twoje dane, celem dalszej analizy.")
            }
        }

        _state.value = _state.value.copy(examinationInfo = newExaminationInfo)
    }

    /**
     * Maps the band's connection and wear state to a SensorPlacement and buckets its battery, then
     * re-evaluates the examination; throws if the Bluetooth manager singleton has no instance.
     */
    private fun updateDeviceState() {
        val calbevoConnected = CalbevoManager.getInstance().isConnected
        val bluetoothManager = CalbevoBluetoothManager.getInstance() ?: throw Exception("Singleton instance is not initialized!")
        val autoPairReady = bluetoothManager.isAutoPairReady
        val calbevoWear = CalbevoManager.getInstance().wearState
        // Stays Disconnected when the band is not connected and auto-pair is not ready.
        var newSensorPlacement = SensorPlacement.Disconnected

        if (calbevoConnected) {
            when (calbevoWear) {
                WearState.placedProperly -> newSensorPlacement = SensorPlacement.PlacedProperly
                WearState.placedUpsideDown -> newSensorPlacement = SensorPlacement.UpsideDown
                WearState.detached -> newSensorPlacement = SensorPlacement.Detached
                // Loose and unknown both map to Unknown, which counts as not placed.
                WearState.loose -> newSensorPlacement = SensorPlacement.Unknown
                WearState.unknown -> newSensorPlacement = SensorPlacement.Unknown
            }
        } else if (autoPairReady) {
            newSensorPlacement = SensorPlacement.Reconnecting
        }

        val batteryLevel = CalbevoManager.getInstance().batteryLevel

        // Example buckets: 20 → Low, 64 → Half, 89 → ThreeQuarters, 90 → Full; null or negative →
        // Unknown.
        val batteryLevelState = when {
            batteryLevel == null || batteryLevel < 0 -> BatteryLevel.Unknown
            batteryLevel <= lowLevel -> BatteryLevel.Low
            batteryLevel < 65 -> BatteryLevel.Half
            batteryLevel < 90 -> BatteryLevel.ThreeQuarters
            else -> BatteryLevel.Full
        }
        _state.value = _state.value.copy(batteryLevel = batteryLevelState)

        _state.value = _state.value.copy(calbevoState = newSensorPlacement)

        updateExaminationState()
    }

    /**
     * Connection-ready callback: refreshes placement and battery, stops pending disconnection
     * alerts and, unless an external sensor is connected or connecting, takes the cannula state
     * from the band's pressure wear state.
     */
    override fun onReady() {
        updateDeviceState()

        alertHandler.stopNotifications()

        if (!ExternalSensor.isConnected() && !ExternalSensor.isConnecting()) {
            val isPlacedProperly = CalbevoManager.getInstance().pressureWearState === WearState.placedProperly
            setNasalCannulaState(if (isPlacedProperly) DeviceWearState.WearOn else DeviceWearState.WearOff)
        }
    }

    /**
     * Must run before any device event is expected. It resets auto-pair, registers this object
     * with every source, then sets the initial device and cannula states.
     */
    fun start() {
        if (initialized) {
            return
        }
        initialized = true

        val bluetoothManager = CalbevoBluetoothManager.getInstance() ?: throw Exception("Singleton instance is not initialized!")
        bluetoothManager.resetAutoPair()

        CalbevoManager.getInstance().addConnectionStatusListener(this)
        CalbevoManager.getInstance().addWearStateListener(this)
        CalbevoManager.getInstance().addActivityTypeListener(this)
        CalbevoManager.getInstance().addEcgListener(this)
        CalbevoManager.getInstance().addHeartRateListener(this)
        CalbevoManager.getInstance().addTemperatureListener(this)
        CalbevoManager.getInstance().addRespirationRateListener(this)
        CalbevoManager.getInstance().addPressureWearStateListener(this)
        CalbevoManager.getInstance().addPressureListener(this)
        CalbevoManager.getInstance().addBatteryStatusListener(this)
        CalbevoManager.getInstance().addUserEventListener(this)

        BluetoothStateManager.addListener(this)
        PulsoxManager.addListener(this)

        SynchronizationManager.getInstance().addListener(this)

        // Band placement is computed before the cannula state is set, because setNasalCannulaState
        // re-evaluates the examination using calbevoState.
        updateDeviceState()

        // A disconnected band gives NotConnected; otherwise the cannula counts as worn only when
        // the pressure wear state is placedProperly.
        val cannulaState = if (CalbevoManager.getInstance().isConnected) {
            if (CalbevoManager.getInstance().pressureWearState === WearState.placedProperly) {
                DeviceWearState.WearOn
            } else {
                DeviceWearState.WearOff
            }
        } else {
            DeviceWearState.NotConnected
        }

        setNasalCannulaState(cannulaState)
    }

    fun refresh() {
        updateCanStart()
    }

    /**
     * Recomputes readiness before cancelling, so the timer loop stops but examinationState is
     * replaced only with CanStart or CannotStart.
     */
    fun cancelTimer() {
        updateCanStart()
        timerJob?.cancel()
    }

    /**
     * Cancels all coroutines, clears the tick callback with null, unregisters every listener and
     * disconnects the pulse oximeter; it is the counterpart of start.
     */
    fun release() {
        alertHandler.cancelJob()

        timerJob?.cancel()
        stopJob?.cancel()
        syncJob?.cancel()

        tickCallback?.invoke(null)

        CalbevoManager.getInstance().removeConnectionStatusListener(this)
        CalbevoManager.getInstance().removeWearStateListener(this)
        CalbevoManager.getInstance().removeActivityTypeListener(this)
        CalbevoManager.getInstance().removeEcgListener(this)
        CalbevoManager.getInstance().removeHeartRateListener(this)
        CalbevoManager.getInstance().removeTemperatureListener(this)
        CalbevoManager.getInstance().removeRespirationRateListener(this)
        CalbevoManager.getInstance().removePressureWearStateListener(this)
        CalbevoManager.getInstance().removePressureListener(this)
        CalbevoManager.getInstance().removeBatteryStatusListener(this)
        CalbevoManager.getInstance().removeUserEventListener(this)

        BluetoothStateManager.removeListener(this)
        PulsoxManager.removeListener(this)
        PulsoxManager.cancelScan()
        PulsoxManager.disconnect()

        SynchronizationManager.getInstance().removeListener(this)
    }

    fun setShowBluetoothDialog(ready: Boolean) {
        _state.value = _state.value.copy(showBluetoothDialog = ready)
    }

    fun setShowEndExaminationWarningDialog(ready: Boolean) {
        _state.value = _state.value.copy(showEndExaminationWarningDialog = ready)
    }

    fun setShowNasalCannulaLostDialog(enabled: Boolean) {
        _state.value = _state.value.copy(showNasalCannulaLostDialog = enabled)
    }

    fun setShowNightExaminationInfoDialog(ready: Boolean) {
        _state.value = _state.value.copy(showNightExaminationInfoDialog = ready)
    }

    fun setShowPulsoxLostDialog(ready: Boolean) {
        _state.value = _state.value.copy(showPulsoxLostDialog = ready)
    }

    fun setShowSynchronizationErrorDialog(ready: Boolean) {
        _state.value = _state.value.copy(showSynchronizationErrorDialog = ready)
    }

    /**
     * Starts the examination once the devices are ready (CanStart): startTime is set and the timer
     * counts the seconds. A night examination first shows its info dialog.
     */
    fun onStartPressed() {
        if (_state.value.examinationState != ExaminationState.CanStart) {
            return
        }
        // startTime is set before the state flips to Started, so secondsPassed is correct on the
        // first tick.
        startTime = System.currentTimeMillis()
        _state.value = _state.value.copy(examinationState = ExaminationState.Started)
        if (examinationType == ExaminationType.Night) setShowNightExaminationInfoDialog(true)
        timerJob?.cancel()
        // Runs on the main dispatcher and re-reads the state each second, so stopExamination or
        // onStopPressed end the loop without any other signal.
        timerJob = GlobalScope.launch(Dispatchers.Main) {
            while (_state.value.examinationState == ExaminationState.Started) {
                // A short examination counts down from its examinationTime and ends by itself at
                // 0; a night examination (examinationTime 0) counts up until it is ended.
                val seconds = if (examinationType.examinationTime > 0) examinationType.examinationTime - secondsPassed else secondsPassed
                // Example: examinationTime 300 and 12 s elapsed gives 288; the run ends when the
                // value reaches 0 or below.
                _state.value = _state.value.copy(examinationSecondsPassed = seconds)
                tickCallback?.invoke(seconds)
                if (examinationType.examinationTime > 0 && seconds <= 0) {
                    onStopPressed()
                    break
                }
                delay(1000L)
            }
        }
    }

    /**
     * Ends a started examination: endTime becomes now, and the recorded data is synchronized
     * before the questionnaire is asked for.
     */
    fun onStopPressed() {
        // endTime is fixed before waiting, so the synchronization query uses the window up to the
        // stop press.
        endTime = System.currentTimeMillis()
        timerJob?.cancel()

        // Both branches lead to waitForSynchronization, which does nothing unless the state is
        // still Started.
        when (examinationType) {
            ExaminationType.Night -> waitForSynchronization()
            ExaminationType.Short -> {
                // Sprawdzamy czy rozpoczęto badanie poranne
                if (secondsPassed > 0) {
                    // Trwa synchronizacja czekaj na koniec
                    waitForSynchronization()
                } else {
                    // W przypadku braku trwającego badania sprawdzamy stan gotowości
                    updateCanStart()
                }
            }
        }
    }

    /**
     * Aborts a running examination: CannotStart ends the timer loop on its next check, the display
     * resets to the full duration, endTime is stamped and the tick callback receives null.
     */
    fun stopExamination() {
        AppLogger.log("stopExamination")
        stopJob?.cancel()
        _state.value = _state.value.copy(examinationState = ExaminationState.CannotStart)
        _state.value = _state.value.copy(examinationSecondsPassed = examinationType.examinationTime)
        endTime = System.currentTimeMillis()

        tickCallback?.invoke(null)
    }

    override fun onTemperature(value: Float) {
        _state.value = _state.value.copy(temperature = value)
    }

    /**
     * updateCanStart runs right after Done, so the stored state ends as CanStart or CannotStart
     * depending on placement; a failed upload also leaves the sync error dialog raised.
     */
    fun finishExamination(uploaded: Boolean) {
        if (!uploaded) {
            _state.value = _state.value.copy(showSynchronizationErrorDialog = true)
        }
        _state.value = _state.value.copy(examinationState = ExaminationState.Done)
        updateCanStart()
    }

    /**
     * Resetting auto-pair before re-reading lets a disconnected band show Reconnecting instead of
     * Disconnected.
     */
    fun reconnect() {
        val bluetoothManager = CalbevoBluetoothManager.getInstance() ?: throw Exception("Singleton instance is not initialized!")
        bluetoothManager.resetAutoPair()
        updateDeviceState()
    }

    fun reconnectAidmed() {
        reconnect()
    }

    /**
     * Lets the pulse-oximeter scan, which runs again after a lost connection, take any
     * pulse oximeter rather than only the last one.
     */
    fun reconnectPulsox() {
        ClearLastMacAction(this).invoke()
    }

    /**
     * A completed examination finishes as uploaded without a request; otherwise the examination
     * window is posted as user events and success requires a response body whose message is
     * exactly "OK".
     */
    fun upload(completed: Boolean) {
        if (completed) {
            finishExamination(true)
        } else {
            val call = ApiClientProvider.api.postUserEvent(createUserEvents())

            call.enqueue(object : Callback<MessageRequest?> {
                override fun onResponse(call: Call<MessageRequest?>, response: Response<MessageRequest?>) {
                    val messageRequest = response.body()
                    val success = (messageRequest?.message == "OK")
                    finishExamination(success)
                }

                // Network or conversion failures count as a failed upload, which raises the
                // synchronization error dialog.
                override fun onFailure(call: Call<MessageRequest?>, fail: Throwable) {
                    finishExamination(false)
                }
            })
        }
    }

    /**
     * Both ends of the window are formatted with toRequestString and sent with the examination
     * type's value.
     */
    fun createUserEvents(): UserEvents {
        val start = Timestamp(startTime)
        val end = Timestamp(endTime)
        val log = ""
        return UserEvents(Date(start.time).toRequestString(), Date(end.time).toRequestString(), examinationType.value, log)
    }

    fun showQuestionnaireScreen() {
        showQuestionnaire()
    }

    /**
     * Enabling Bluetooth also hides the Bluetooth dialog; disabling only clears btEnabled, which
     * updateReadiness ranks above every other banner.
     */
    override fun onBluetoothStateChanged(state: DashboardState) {
        _state.value = _state.value.copy(btEnabled = (state == DashboardState.BluetoothEnabled))
        _state.value = if (state == DashboardState.BluetoothEnabled) {
            _state.value.copy(btEnabled = true, showBluetoothDialog = false)
        } else {
            _state.value.copy(btEnabled = false)
        }
        updateReadiness()
    }

    /**
     * Only placedProperly and detached change the cannula state; placedProperly also arms the
     * cannula loss check, other states are ignored.
     */
    override fun onPressureWearState(state: WearState) {
        when (state) {
            WearState.placedProperly -> {
                setNasalCannulaState(DeviceWearState.WearOn)
                detachedChecked = false
            }
            WearState.detached -> {
                setNasalCannulaState(DeviceWearState.WearOff)
            }
            else -> {}
        }
    }

    /**
     * A user action on the band posts a notification and records a user event through
     * UserEventRepository.
     */
    override fun onAction() {
        DateFormat.format("hh:mm:ss a", Calendar.getInstance().time).toString()
        val notificationText = "Wydarzenie użytkownika zostało odnotowane"

        NotificationHelper.sendNotification(notificationText)
        UserEventRepository.recordEvent()
    }

    override fun onActivityType(activityType: ActivityType) {
        _state.value = _state.value.copy(activity = activityType)
    }

    /**
     * Raw pressure samples become floats and are appended to the nasal chart, whose state returns
     * a new LineChartState that replaces the old one.
     */
    override fun onRawSamples(timestamp: Long, samples: ShortArray) {
        val newState = _state.value.nasalRespirationPoints.appendPoints(timestamp, samples.map { it.toFloat() })
        _state.value = _state.value.copy(nasalRespirationPoints = newState)
    }

    override fun onHeartRate(heartRates: IntArray, heartRate: Int) {
        _state.value = _state.value.copy(heartRate = heartRate)
    }

    /**
     * Raises a disconnection alert only when the band was not already Disconnected, so repeated
     * errors do not alert again; the cannula is marked NotConnected unless an external sensor is
     * handling it.
     */
    override fun onError() {
        if (currentState.calbevoState != SensorPlacement.Disconnected)
            alertHandler.onAidmedDisconnected()

        updateDeviceState()
        if (!ExternalSensor.isConnected() && !ExternalSensor.isConnecting()) {
            setNasalCannulaState(DeviceWearState.NotConnected)
        }
    }

    /**
     * Stores the server flags for updateReadiness; the synchronization state value itself is not
     * used.
     */
    override fun onSyncStateChanged(state: SynchronizationState, serverConnectionFailed: Boolean, serverSynchronizationInProgress: Boolean) {
        this.serverConnectionFailed = serverConnectionFailed
        this.synchronizationInProgress = serverSynchronizationInProgress
        updateReadiness()
    }

    override fun onWearState(state: WearState) {
        // The message appears only on the transition into detached, not on repeated detached
        // reports.
        if (currentState.calbevoState != SensorPlacement.Detached && state == WearState.detached) {
            NotificationHelper.showMessage("Nałóż opaskę Vitaband aby rozpocząć")
        }

        updateDeviceState()
    }

    override fun onEcgSamples(values: FloatArray, timestamp: Long) {
        // Keeps indices 0, 4, 8…; a 20-value array yields 5 chart points.
        val newState = _state.value.ecgPoints.appendPoints(timestamp, values.filterIndexed { index, _ -> index % 4 == 0 })
        _state.value = _state.value.copy(ecgPoints = newState)
    }

    override fun onSessionSynchronized() {
    }

    override fun onRespirationRate(respirationRate: Int) {
        _state.value = _state.value.copy(calbevoRespirationRate = respirationRate)
    }

    /**
     * Maps oximeter connection states to wear states and warns when a previously known connection
     * drops to disconnected or connecting.
     */
    override fun onStateChanged(state: PulsoxState) {
        // Anything other than NotConnected, including Reconnecting, counts as connected earlier.
        val wasConnectedEarlier = _state.value.pulsoxState != DeviceWearState.NotConnected
        if (wasConnectedEarlier && (state is PulsoxState.DisconnectedState || state is PulsoxState.ConnectingState)) {
            NotificationHelper.showMessage("Utracono połączenie z pulsoksymetrem")
        }

        when (state) {
            is PulsoxState.DisconnectedState -> setPulsoxState(DeviceWearState.NotConnected)
            is PulsoxState.ConnectingState -> setPulsoxState(DeviceWearState.NotConnected)
            is PulsoxState.LostConnectionState -> setPulsoxState(DeviceWearState.Reconnecting)
            is PulsoxState.ConnectedState -> {
                // A fresh connection starts as WearOff until a positive reading proves the finger
                // is in place.
                setPulsoxState(DeviceWearState.WearOff)
                pulsoxPlaced = false
            }
            is PulsoxState.DataState -> {
                val oxygenLevel = state.value
                _state.value = _state.value.copy(spo2 = oxygenLevel)
                // A reading of 0 does not count as placed; the first positive value sets WearOn
                // and arms the loss check once.
                if (!pulsoxPlaced && oxygenLevel > 0) {
                    pulsoxPlaced = true
                    setPulsoxState(DeviceWearState.WearOn)
                    this@ExaminationViewModel.wearChecked = false
                }
            }
        }
        // pulsoxConnecting is true only while the latest state is ConnectingState; every other
        // state clears it.
        if (state == PulsoxState.ConnectingState) {
            _state.value = _state.value.copy(pulsoxConnecting = true)
        } else {
            _state.value = _state.value.copy(pulsoxConnecting = false)
        }
    }

    /**
     * Any synchronization progress re-reads the band state; progress and completed are not used.
     */
    fun onSyncUpdate(progress: Int, completed: Boolean) {
        updateDeviceState()
    }

    /**
     * A new band battery level re-reads the device state, which buckets the level.
     */
    override fun onBatteryLevel(batteryLevel: Int, isContact: Boolean) {
        updateDeviceState()
    }

}
