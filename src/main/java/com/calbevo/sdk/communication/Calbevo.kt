/*
 * Manages one connection to a Bluetooth band. It owns a native SDK object, passes it the raw byte
 * packages that the GATT callback delivers, and turns the typed values it gets back into
 * enum-based calls on four delegates. connect creates the native object and its user callback on
 * the main thread, and didDisconnectPeripheral destroys them there and zeroes the pointers. For
 * that reason every packet handler posts its native call to the main looper. While ECG is
 * requested, a coroutine watchdog disconnects after five seconds without ECG packages. Firmware
 * checks and downloads run on a separate HTTP thread, which hands the image back to the main
 * thread.
 */
package com.calbevo.sdk.communication

import android.os.Handler
import android.os.Looper

import androidx.annotation.Keep

import com.calbevo.sdk.Logger
import com.calbevo.sdk.algorithms.IUserListener
import com.calbevo.sdk.algorithms.NativeObjectFactory
import com.calbevo.sdk.internal.InternalCalbevo
import com.calbevo.sdk.internal.InternalDelegate
import com.calbevo.sdk.internal.InternalUpdateDelegate

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.EnumSet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Implements the peripheral, native-listener and public interfaces at once. The same instance is
 * passed to the GATT callback in connect and to native code in startUserCallback, and it is the
 * sender argument in every delegate call.
 */
@Keep
class Calbevo(private var calbevoPeripheral: CalbevoGattCallback) : CalbevoPeripheralDelegate,
        IUserListener, ICalbevo, InternalCalbevo {

    /**
     * Filled from device-information packets. Each stays null until its packet arrives, and
     * firmwareRevision also forms the path of the firmware-info request.
     */
    private var firmwareRevision: String? = null
    private var hardwareRevision: String? = null
    private var serialNumber: String? = null
    override fun getFirmwareRevision() = firmwareRevision
    override fun getHardwareRevision() = hardwareRevision
    override fun getSerialNumber() = serialNumber

    @Keep
    companion object {
        const val DEVICE_NAME = "Calbevo"

        /**
         * Highest minor version that requestForFirmwareInfo reports as installable. A newer minor
         * is still returned, but with the flag false.
         */
        @Keep
        const val MAX_MINOR = 4
    }

    // region Variables

    private lateinit var signals: EnumSet<Signal>
    /**
     * Four delegate slots. delegate gets live data and connection events,
     * calbevoSynchronizationDelegate gets the past records of a sync, internalDelegate gets
     * pressure, sound features and firmware info, and updateDelegate gets update progress and
     * errors. Each slot is nullable, and while one is empty its events are dropped.
     */
    private var delegate: CalbevoDelegate? = null
    private var calbevoSynchronizationDelegate: CalbevoSynchronizationDelegate? = null
    private var internalDelegate: InternalDelegate? = null
    private var updateDelegate: InternalUpdateDelegate? = null
    override fun getCalbevoSynchronizationDelegate() = calbevoSynchronizationDelegate
    override fun setCalbevoSynchronizationDelegate(delegate: CalbevoSynchronizationDelegate?) { calbevoSynchronizationDelegate = delegate }
    override fun getInternalDelegate() = internalDelegate
    override fun setInternalDelegate(delegate: InternalDelegate?) { internalDelegate = delegate }
    override fun getUpdateDelegate() = updateDelegate
    override fun setUpdateDelegate(delegate: InternalUpdateDelegate?) { updateDelegate = delegate }
    /**
     * Handles from the native side, where zero means no native object. connect sets nativePointer
     * and nativeUserCallbackPointer. didDisconnectPeripheral passes all three to destroy and then
     * zeroes them, and loadFirmware checks for that zero before starting an update.
     */
    private var nativePointer = 0L
    private var nativeMotionCallbackPointer = 0L
    private var nativeUserCallbackPointer = 0L
    /**
     * Set by reconnect and consumed once in didDisconnectPeripheral, which then connects again.
     */
    private var shouldReconnect = false
    /**
     * Shared by the firmware-info request and the firmware download, so starting either one
     * interrupts the thread of the other.
     */
    private var httpRequestThread: Thread? = null
    private var checkConnectionJob: Job? = null

    /**
     * Time in milliseconds of the last ECG package or connection event. The watchdog compares it
     * with the clock.
     */
    @Volatile
    private var lastEcgTime = 0L

    // endregion

    override fun getInternalCalbevo(): InternalCalbevo = this

    /**
     * Polls every 200 ms on the main dispatcher. Example: with the last ECG at 1000 ms, a check at
     * 6200 ms sees 5200 > 5000, resets the time, reports and disconnects, and then the loop ends.
     * The watchdog therefore fires at most once per launch.
     */
    private fun startConnectionCheck() {
        // Disconnects when no ECG data arrived for 5 seconds
        checkConnectionJob = GlobalScope.launch(Dispatchers.Main) {
            while (isActive) {
                if (System.currentTimeMillis() - lastEcgTime > 5000) {
                    lastEcgTime = System.currentTimeMillis()
                    onNoSignalFromCalbevo()
                    break
                }

                delay(200L)
            }
        }
    }

    /**
     * Throws unless the caller runs on a thread named main, which is the name of the Android main
     * looper thread.
     */
    private fun assertNative(){
        if(Thread.currentThread().name != "main"){
            throw RuntimeException("Current thread != main, thread: " + Thread.currentThread().name)
        }
    }

    /**
     * JNI entry points. Each takes the handle from createSDK as its first argument, and the packet
     * variants consume the raw bytes that the GATT callback delivered.
     */
    @Keep
    private external fun destroy(pointer: Long, motionCallbackPointer: Long, userCallbackPointer: Long)

    @Keep
    private external fun processOrientationPackage(pointer: Long, data: ByteArray)

    @Keep
    private external fun processStepsPackage(pointer: Long, data: ByteArray)

    @Keep
    private external fun processMotionPackage(pointer: Long, data: ByteArray)

    @Keep
    private external fun processActivityPackage(pointer: Long, data: ByteArray)

    @Keep
    private external fun processBatteryPackage(pointer: Long, data: ByteArray)

    @Keep
    private external fun processHeartRatePackage(pointer: Long, data: ByteArray)

    @Keep
    private external fun processECGPackage(pointer: Long, data: ByteArray)

    @Keep
    private external fun processNasalCannulaPackage(pointer: Long, data: ByteArray)

    @Keep
    private external fun processRespirationPackage(pointer: Long, data: ByteArray)

    @Keep
    private external fun processTemperaturePackage(pointer: Long, data: ByteArray)

    @Keep
    private external fun processHealthThermometer(pointer: Long, data: ByteArray)

    @Keep
    private external fun processCommandPackage(pointer: Long, data: ByteArray)

    @Keep
    private external fun prepareCommand(pointer: Long, command: String): ByteArray

    @Keep
    private external fun processSoundVolume(pointer: Long, data: ByteArray)

    @Keep
    private external fun getTime(pointer: Long): Int

    @Keep
    private external fun processSoundFeatures(pointer: Long, data: ByteArray)

    @Keep
    private external fun didConnect(pointer: Long)

    @Keep
    private external fun startUserCallback(pointer: Long, listener: Any): Long

    @Keep
    private external fun setHardwareRevision(pointer: Long, data: ByteArray)

    @Keep
    private external fun setFirwareRevision(pointer: Long, data: ByteArray)

    @Keep
    private external fun setAggressiveECGFiltration(pointer: Long, aggressive: Boolean)

    @Keep
    private external fun startFirmwareUpdate(pointer: Long, data: ByteArray, size: Int)

    @Keep
    override fun address(): String {
        // The Bluetooth hardware address of the band, as reported by the Android BluetoothDevice.
        return calbevoPeripheral.rxBleDevice.bluetoothDevice.address
    }

    /**
     * All setup runs in one main-thread post, so the native object and its user callback are
     * created on the same thread as the posted packet handlers that later use nativePointer.
     */
    @Keep
    fun connect(signals: EnumSet<Signal>, autoReconnect: Boolean, delegate: CalbevoDelegate) {
        Handler(Looper.getMainLooper()).post {
            Logger.log("### connect ###")

            this.delegate = delegate
            this.signals = signals
            nativePointer = NativeObjectFactory.INSTANCE.createSDK()
            nativeUserCallbackPointer = startUserCallback(nativePointer, this)
            calbevoPeripheral.connect(signals, autoReconnect, this)

            // The coroutine does not start right away: it is dispatched after this runnable
            // returns, so the time reset below still comes before the first check.
            if (signals.contains(Signal.ecg)) {
                startConnectionCheck()
                lastEcgTime = System.currentTimeMillis()
            }
        }
    }

    @Keep
    fun connect(signalsInt: IntArray, autoReconnect: Boolean, delegate: CalbevoDelegate) {
        val signals = EnumSet.noneOf(Signal::class.java)

        for (signal in signalsInt) {
            signals.add(Signal.values()[signal])
        }

        connect(signals, autoReconnect, delegate)
    }

    /**
     * Native didConnect is posted rather than called here, so it runs on the main thread after the
     * connect runnable that set nativePointer. The time reset gives the watchdog a fresh five
     * seconds.
     */
    override fun didConnectPeripheral() {
        Logger.debug("didConnectPeripheral")

        Handler(Looper.getMainLooper()).post {
            didConnect(nativePointer)
            delegate?.didConnectCalbevo(this)
            lastEcgTime = System.currentTimeMillis()
        }
    }

    /**
     * Maps native exercise codes to Exercise. Any code without a branch becomes jump; for example,
     * both 1 and 9 become jump.
     */
    override fun didDetectExercise(exercise: Int) {
        val exerciseType = when (exercise) {
            0 -> {
                Exercise.pushUp
            }
            2 -> {
                Exercise.sitUp
            }
            3 -> {
                Exercise.burpee
            }
            4 -> {
                Exercise.pullUp
            }
            5 -> {
                Exercise.squat
            }
            6 -> {
                Exercise.plankStart
            }
            7 -> {
                Exercise.plankEnd
            }
            else -> {
                Exercise.jump
            }
        }

        Logger.debug("didDetectExercise $exerciseType($exercise)")
        delegate?.didDetectExercise(this, exerciseType)
    }

    override fun didDetectUserEvent() {
        delegate?.didDetectUserEvent()
    }

    /**
     * Steps run in a fixed order. First the delegate is told, then the watchdog is stopped so it
     * cannot fire on a closed link. Next the native object is destroyed and the pointers zeroed,
     * which loadFirmware checks. Last comes the optional reconnect.
     */
    override fun didDisconnectPeripheral() {
        Logger.log("### didDisconnectPeripheral ###")

        Handler(Looper.getMainLooper()).post {
            delegate?.didDisconnectCalbevo(this)

            checkConnectionJob?.cancel()
            checkConnectionJob = null

            destroy(nativePointer, nativeMotionCallbackPointer, nativeUserCallbackPointer)

            nativePointer = 0
            nativeMotionCallbackPointer = 0
            nativeUserCallbackPointer = 0

            // reconnect() asked for this disconnect: the band is connected again as before.
            if (shouldReconnect) {
                shouldReconnect = false
                // Reuses the signals of the last connect but without auto-reconnect. The new
                // connect posts its own runnable and creates a fresh native object and user
                // callback.
                delegate?.let { connect(signals, false, it) }
            }
        }
    }

    override fun didFinishUpdate() {
        Logger.log("didFinishUpdate")
        updateDelegate?.didFinishUpdate()
    }

    override fun didReceiveAccelerometer(timestamp: Long, x: Float, y: Float, z: Float) {
        delegate?.didReceiveAccelerometer(this, timestamp, x, y, z)
    }

    override fun didReceiveActivity(timestamp: Long, activity: Int) {
        // Codes 1, 2, 4 and 8 have branches. Any other value, for example 0 or 3, is reported as
        // STILL.
        val activityType = when (activity) {
            1 -> {
                ActivityType.AUTOMOTIVE
            }

            2 -> {
                ActivityType.WALKING
            }

            4 -> {
                ActivityType.RUNNING
            }

            8 -> {
                ActivityType.CYCLING
            }

            else -> ActivityType.STILL
        }

        delegate?.didReceiveActivity(this, timestamp, activityType)
    }

    /**
     * Raw-package handlers like this one post to the main looper. Native processing of packages
     * therefore runs on the thread that creates and destroys the native object.
     */
    override fun didReceiveActivity(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            processActivityPackage(nativePointer, data)
        }
    }

    override fun didReceiveBatteryLevel(batteryLevel: Int) {
        delegate?.didReceiveBatteryLevel(this, batteryLevel)
    }

    override fun didReceiveBatteryStatus(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            processBatteryPackage(nativePointer, data)
        }
    }

    override fun didReceiveCMD(data: ByteArray) {
        Logger.debug("didReceiveCMD")

        Handler(Looper.getMainLooper()).post {
            processCommandPackage(nativePointer, data)
        }
    }

    override fun didReceiveCommand() {
        Logger.log("didReceiveCommand")
        delegate?.didReceiveCommand(this)
    }

    override fun didReceiveECG(timestamp: Long, values: FloatArray) {
        delegate?.didReceiveECG(this, timestamp, values)
    }

    /**
     * The time is refreshed after each ECG package is processed, and this is what keeps the
     * watchdog from disconnecting.
     */
    override fun didReceiveECG(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            processECGPackage(nativePointer, data)
            lastEcgTime = System.currentTimeMillis()
        }
    }

    override fun didReceiveError(error: String) {
        delegate?.didReceiveError(error)
    }

    override fun didReceiveGyroscope(timestamp: Long, x: Float, y: Float, z: Float) {
        delegate?.didReceiveGyroscope(this, timestamp, x, y, z)
    }

    override fun didReceiveHealthThermometer(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            processHealthThermometer(nativePointer, data)
        }
    }

    /**
     * A null array is dropped without calling the delegate.
     */
    override fun didReceiveHeartRate(timestamp: Long, heartRate: IntArray?, hrvQuality: Int) {
        heartRate?.let { delegate?.didReceiveHeartRate(this, timestamp, heartRate, hrvQuality) }
    }

    override fun didReceiveHeartRateData(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            processHeartRatePackage(nativePointer, data)
        }
    }

    override fun didReceiveIMUValues(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            processMotionPackage(nativePointer, data)
        }
    }

    override fun didReceiveMagnetometer(timestamp: Long, x: Float, y: Float, z: Float) {
        delegate?.didReceiveMagnetometer(this, timestamp, x, y, z)
    }

    override fun didReceiveMessage(header: String, message: String) {
        delegate?.didReceiveMessage(this, header, message)
    }

    override fun didReceiveOrientation(
        timestamp: Long,
        x: Float,
        y: Float,
        z: Float,
        orientation: Int
    ) {
        // Orientation codes 1 to 4 pick a body side. 0, a negative value or anything above 4 is
        // undefined.
        val bodyPosition = when (orientation) {
            1 -> {
                BodyPosition.front
            }
            2 -> {
                BodyPosition.back
            }
            3 -> {
                BodyPosition.leftSide
            }
            4 -> {
                BodyPosition.rightSide
            }
            else -> BodyPosition.undefined
        }

        delegate?.didReceiveOrientation(this, timestamp, x, y, z, bodyPosition)
    }

    override fun didReceiveOrientation(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            processOrientationPackage(nativePointer, data)
        }
    }

    /**
     * Uses the same code mapping as the live activity, but reports to the synchronization
     * delegate.
     */
    override fun didReceivePastActivity(timestamp: Long, activity: Int) {
        val activityType = when (activity) {
            1 -> {
                ActivityType.AUTOMOTIVE
            }

            2 -> {
                ActivityType.WALKING
            }

            4 -> {
                ActivityType.RUNNING
            }

            8 -> {
                ActivityType.CYCLING
            }

            else -> ActivityType.STILL
        }

        calbevoSynchronizationDelegate?.didReceivePastActivity(
            this,
            timestamp,
            activityType
        )
    }

    override fun didReceivePastECG(timestamp: Long, values: FloatArray) {
        calbevoSynchronizationDelegate?.didReceivePastECG(this, timestamp, values)
    }

    override fun didReceivePastHeartRate(timestamp: Long, heartRate: IntArray?, hrvQuality: Int) {
        heartRate?.let {
            calbevoSynchronizationDelegate?.didReceivePastHeartRate(
                this,
                timestamp,
                heartRate,
                hrvQuality
            )
        }
    }

    override fun didReceivePastRespiration(timestamp: Long, values: FloatArray) {
        calbevoSynchronizationDelegate?.didReceivePastRespiration(this, timestamp, values)
    }

    override fun didReceivePastRespirationRate(timestamp: Long, respirationRate: Int) {
        calbevoSynchronizationDelegate?.didReceivePastRespirationRate(
            this,
            timestamp,
            respirationRate
        )
    }

    override fun didReceivePastSkinTemperature(timestamp: Long, skinTemperature: Float) {
        calbevoSynchronizationDelegate?.didReceivePastSkinTemperature(
            this,
            timestamp,
            skinTemperature
        )
    }

    override fun didReceivePastSteps(timestamp: Long, steps: Long) {
        calbevoSynchronizationDelegate?.didReceivePastSteps(this, timestamp, steps)
    }

    /**
     * Pressure values go to internalDelegate, not to the public delegate, as do sound features
     * further down.
     */
    override fun didReceivePressure(timestamp: Long, values: IntArray) {
        internalDelegate?.didReceivePressure(this, timestamp, values)
    }

    override fun didReceivePressure(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            processNasalCannulaPackage(nativePointer, data)
        }
    }

    override fun didReceiveQuaternion(timestamp: Long, w: Float, x: Float, y: Float, z: Float) {
        delegate?.didReceiveQuaternion(this, timestamp, w, x, y, z)
    }

    override fun didReceiveRespiration(timestamp: Long, values: FloatArray) {
        delegate?.didReceiveRespiration(this, timestamp, values)
    }

    override fun didReceiveRespiration(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            processRespirationPackage(nativePointer, data)
        }
    }

    override fun didReceiveRespirationRate(timestamp: Long, respirationRate: Int) {
        delegate?.didReceiveRespirationRate(this, timestamp, respirationRate)
    }

    override fun didReceiveSkinTemperature(timestamp: Long, skinTemperature: Float) {
        delegate?.didReceiveSkinTemperature(this, timestamp, skinTemperature)
    }

    override fun didReceiveSkinTemperature(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            processTemperaturePackage(nativePointer, data)
        }
    }

    override fun didReceiveSoundFeatures(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            processSoundFeatures(nativePointer, data)
        }
    }

    override fun didReceiveSoundFeatures(values: FloatArray) {
        internalDelegate?.didReceiveSoundFeatures(this, values)
    }

    override fun didReceiveSoundVolume(timestamp: Long, soundVolume: Int) {
        delegate?.didReceiveSoundVolume(this, timestamp, soundVolume)
    }

    override fun didReceiveSoundVolume(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            processSoundVolume(nativePointer, data)
        }
    }

    override fun didReceiveSteps(timestamp: Long, steps: Long) {
        delegate?.didReceiveSteps(this, timestamp, steps)
    }

    override fun didReceiveSteps(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            processStepsPackage(nativePointer, data)
        }
    }

    override fun didReceiveUnsynchronizedSize(size: Int) {
        calbevoSynchronizationDelegate?.didReceiveUnsynchronizedSize(this, size)
    }

    override fun didReceiveUpdateError(error: Int) {
        Logger.log("didReceiveUpdateError: $error")

        // Codes 0 to 3 come from the band, and any other becomes unknownResponse. downloadFail is
        // raised only by loadFirmware.
        val updateError = when (error) {
            0 -> {
                UpdateError.oldFirmware
            }
            1 -> {
                UpdateError.crcError
            }
            2 -> {
                UpdateError.stopped
            }
            3 -> {
                UpdateError.fail
            }
            else -> {
                UpdateError.unknownResponse
            }
        }

        updateDelegate?.didReceiveUpdateError(updateError)
    }

    override fun didReceiveUpdateProgress(progress: Int) {
        updateDelegate?.didReceiveUpdateProgress(progress)
    }

    override fun disconnect() {
        disconnectFromCalbevo()
    }

    /**
     * Only asks the peripheral to disconnect. Native cleanup and the watchdog stop wait for
     * didDisconnectPeripheral.
     */
    @Keep
    fun disconnectFromCalbevo() {
        calbevoPeripheral.disconnect()
    }

    override fun getCurrentTime(): Int {
        Logger.log("getCurrentTime")
        // Unlike the packet handlers, this reads the native object synchronously, so it refuses
        // any caller that is not on the main thread.
        assertNative()
        return getTime(nativePointer)
    }

    override fun onFirmwareRevisionPacket(data: ByteArray) {
        Handler(Looper.getMainLooper()).post {
            setFirwareRevision(nativePointer, data)

            // String(data) decodes the bytes with the platform default charset.
            firmwareRevision = String(data)

            Logger.log("Firmare revision: $firmwareRevision, thread: ${Thread.currentThread().name}")

            // A comparison result of 1 means 2.2.2 ranks above the reported revision, so bands on
            // older firmware get an MTU size of 18. The !! holds because the field was assigned
            // just above.
            if (SdkVersion("2.2.2").compareTo(SdkVersion(firmwareRevision!!)) == 1)
                calbevoPeripheral.setMtuSize(18)
        }
    }

    override fun onHardwareRevisionPacket(data: ByteArray) {
        Logger.log("onHardwareRevisionPacket")

        Handler(Looper.getMainLooper()).post {
            setHardwareRevision(nativePointer, data)

            hardwareRevision = String(data)
            Logger.log("hardwareRevision: $hardwareRevision")
        }
    }

    override fun onManufactureNamePacket(data: ByteArray) {
        Logger.log("onManufactureNamePacket")
    }

    /**
     * Unlike the other revision packets, this sets the field on the calling thread and passes
     * nothing to native code.
     */
    override fun onSerialNumberPacket(data: ByteArray) {
        Logger.log("onSerialNumberPacket")
        serialNumber = String(data)

        Logger.log("serialNumber: $serialNumber")
    }

    override fun pressureWearStateDidChange(state: Int) {
        // Differs from wearStateDidChange: here 3 and every higher value map to detached, with no
        // unknown state. The result goes to internalDelegate.
        val wearState = when (state) {
            0 -> {
                WearState.placedProperly
            }
            1 -> {
                WearState.placedUpsideDown
            }
            2 -> {
                WearState.loose
            }

            else -> WearState.detached
        }

        internalDelegate?.pressureWearStateDidChange(this, wearState)
    }

    /**
     * The flag is read inside the runnable that didDisconnectPeripheral posts. A reconnect called
     * on the main thread therefore sets it before that check runs.
     */
    override fun reconnect() {
        calbevoPeripheral.disconnect()
        shouldReconnect = true
    }

    override fun requestForFirmwareInfo(url: String) {
        Logger.log("requestForFirmwareInfo")

        // Example: url base and revision 2.3.1 give base/2.3.1/latest.
        var firmwareRequestUrl = "$url/$firmwareRevision/latest"
        httpRequestThread?.interrupt()
        httpRequestThread = Thread(Runnable {
            try {
                // Runs off the main thread, so didReceiveFirmwareInformation is called on this
                // request thread. Example: if updatableVersion is 2.5.0 and getMinor gives 5, the
                // minor exceeds MAX_MINOR. The version is then reported as not installable, but
                // the string is still passed on.
                val firmwareInformation = JSONObject(URL(firmwareRequestUrl).readText())

                if (!firmwareInformation.getBoolean("updateAvailable"))
                    internalDelegate?.didReceiveFirmwareInformation(false, "")
                else {
                    val updatableVersion = firmwareInformation.getString("updatableVersion")

                    if (SdkVersion(updatableVersion).getMinor() > Calbevo.MAX_MINOR)
                        internalDelegate?.didReceiveFirmwareInformation(
                            false,
                            updatableVersion
                        )
                    else
                        internalDelegate?.didReceiveFirmwareInformation(true, updatableVersion)
                }
            } catch (e: Exception) {
                // Any network, parse or missing-key failure reports no update, with an empty
                // version.
                internalDelegate?.didReceiveFirmwareInformation(false, "")
                Logger.error("requestForFirmwareInfo failed, $e", e)
            }
        })
        httpRequestThread?.start()
    }

    @Keep
    fun rxSpeed(): Float {
        return calbevoPeripheral.averageDataRate
    }

    override fun send(message: String) {
        Logger.log("send message '${message}'")
        // prepareCommand reads the native object, and the resulting bytes go to the peripheral
        // unchanged. Example for the logged size: byte 3 = 0x10 and byte 4 = 0x01 give 0x0110,
        // which is 272.
        val data = prepareCommand(nativePointer, message)
        // Bytes 3 and 4 hold the little-endian command size
        Logger.debug("send size: ${(data[3].toInt() and 0xFF) or ((data[4].toInt() and 0xFF) shl 8)} / ${data.size}")
        calbevoPeripheral.sendCommand(data)
    }

    /**
     * Firmware chunks bypass prepareCommand and are written exactly as given.
     */
    override fun sendFirmwareChunk(buffer: ByteArray) {
        calbevoPeripheral.sendCommand(buffer)
    }

    override fun setECGFiltrationMethod(ecgFiltrationMethod: ECGFiltrationMethod) {
        // Only aggresive turns on aggressive filtration; every other method sends false.
        val aggressive = when (ecgFiltrationMethod) {
            ECGFiltrationMethod.aggresive -> {
                true
            }

            else -> false
        }

        setAggressiveECGFiltration(nativePointer, aggressive)
    }

    override fun startFirmwareUpdate(url: String, updatableVersion: String) {
        Logger.log("startFirmwareUpdate")

        // The watchdog is cancelled first so it cannot disconnect the band while notifications are
        // cleared and the download and update run.
        checkConnectionJob?.cancel()
        checkConnectionJob = null
        calbevoPeripheral.clearNotifications()

        loadFirmware(updatableVersion, url)
    }

    private fun loadFirmware(updatableVersion: String, url: String) {
        Logger.log("loadFirmware")

        // Example: url base and version 2.3.1 give base/2.3.1.
        val firmwarePath = url + "/" + updatableVersion

        httpRequestThread?.interrupt()
        httpRequestThread = Thread(Runnable {
            Logger.log("loadFirmware start request")

            try {
                val url = URL(firmwarePath)

                val urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.connect()

                val inputStream = BufferedInputStream(urlConnection.inputStream)
                // The whole image is read into memory before anything reaches the native side.
                val data = toByteArray(inputStream)
                Logger.log("update data received")

                // The native object is used and destroyed on the main thread only; a disconnect
                // while the download ran has destroyed it.
                Handler(Looper.getMainLooper()).post {
                    if (nativePointer != 0L)
                        // With three arguments this call resolves to the external
                        // startFirmwareUpdate, not to the two-argument override that started the
                        // download.
                        startFirmwareUpdate(nativePointer, data, data.size)
                    else updateDelegate?.didReceiveUpdateError(UpdateError.stopped)
                }
            } catch (e: Exception) {
                // This error is reported on the download thread, unlike the stopped error, which
                // is posted to the main thread.
                updateDelegate?.didReceiveUpdateError(UpdateError.downloadFail)
            }
        })
        httpRequestThread?.start()
    }

    /**
     * Both sync controls are plain text commands encoded by send, which starts with a native call.
     */
    override fun startSynchronization() {
        send("sync start")
    }

    override fun stopSynchronization() {
        send("sync stop")
    }

    override fun syncStateDidChange(state: Int) {
        // Example: -1 or 3 has no branch and is reported as empty.
        val syncState = when (state) {
            0 -> SyncState.start
            1 -> SyncState.end
            2 -> SyncState.stop
            else -> SyncState.empty
        }

        calbevoSynchronizationDelegate?.syncStateDidChange(this, syncState)
    }

    @Throws(IOException::class)
    fun toByteArray(`in`: InputStream): ByteArray {
        val outputStream = ByteArrayOutputStream()

        val buffer = ByteArray(1024)
        var read: Int
        while (`in`.read(buffer).also { read = it } != -1) {
            outputStream.write(buffer, 0, read)
        }

        return outputStream.toByteArray()
    }

    /**
     * Called once by the watchdog. It tells the delegate before disconnecting, and the native
     * cleanup waits for didDisconnectPeripheral.
     */
    private fun onNoSignalFromCalbevo() {
        Logger.warning("Error: no signal from Calbevo for 5 seconds")

        delegate?.didReceiveError("Error: no signal from Calbevo for 5 seconds")
        disconnectFromCalbevo()
    }

    override fun wearStateDidChange(state: Int) {
        // Codes 0 to 3 have wear states, and anything else is unknown. The result goes to the
        // public delegate.
        val wearState = when (state) {
            0 -> {
                WearState.placedProperly
            }
            1 -> {
                WearState.placedUpsideDown
            }
            2 -> {
                WearState.loose
            }
            3 -> {
                WearState.detached
            }
            else -> WearState.unknown
        }

        delegate?.wearStateDidChange(this, wearState)
    }
}
