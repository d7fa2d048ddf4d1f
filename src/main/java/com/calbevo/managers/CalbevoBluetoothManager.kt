/*
 * Wraps the Calbevo SDK scanner for the app: it is the SDK's delegate, passes scan and
 * Bluetooth-started callbacks on to registered listeners, and connects by itself to the remembered
 * band when auto-pair is ready. Four flags gate scanning: startDeviceScan refuses while closing or
 * connecting, and a scan asked for before Bluetooth is on is started by onBluetoothStateChanged
 * once it turns on. clearState registers with BluetoothStateManager and close unregisters, so a
 * closed manager needs clearState before it reacts again. The remembered address is saved in
 * onAutoPairConnect after a connectToDevice call and cleared on disconnect.
 */
package com.calbevo.managers

import android.content.Context
import app.mock.DeviceMode
import com.calbevo.CalbevoApplication
import com.calbevo.bluetooth.callbacks.BluetoothStateListener
import com.calbevo.bluetooth.callbacks.DeviceScanListener
import com.calbevo.dashboard.DashboardState
import com.calbevo.log.AppLogger
import com.calbevo.sdk.communication.Calbevo
import com.calbevo.sdk.communication.CalbevoSDK
import com.calbevo.sdk.communication.CalbevoSDKDelegate
import com.calbevo.sdk.communication.Signal
import java.util.ArrayList
import java.util.EnumSet

class CalbevoBluetoothManager(context: Context) : CalbevoSDKDelegate, BluetoothStateManager.BluetoothStateListener {
    private val appContext: Context = context.applicationContext
    private val sdk = CalbevoSDK(context, this)
    private val deviceListeners: ArrayList<DeviceScanListener> = ArrayList()
    private val bluetoothListeners: ArrayList<BluetoothStateListener> = ArrayList()
    private val autoPairHelper: AutoPairPreferences
    /**
     * Addresses whose detections are dropped before auto-pair or listeners see them; emptied only
     * by clearState.
     */
    private val ignoredAddresses: ArrayList<String> = ArrayList()

    private var bluetoothEnabled: Boolean = false
    private var connectedCalbevo: Calbevo? = null
    private var closing: Boolean = false
    private var connecting: Boolean = false
    private var scanRequested: Boolean = false

    /**
     * Needs both the setting on and a saved address; if either is missing, no automatic connect
     * happens.
     */
    val isAutoPairReady: Boolean
        get() = autoPairHelper.isAutoPairEnabled && autoPairHelper.lastMac != null

    init {
        // The callback scans only while no band is connected and auto-pair is ready, and otherwise
        // stops any scan.
        autoPairHelper = AutoPairPreferences(context) {
            if (!CalbevoManager.getInstance().isConnected && isAutoPairReady) {
                startDeviceScan()
            } else {
                stopDeviceScan()
            }
        }
    }

    fun ignoreAddress(address: String) {
        ignoredAddresses.add(address)
    }

    /**
     * Only the enabled state is acted on; a scan starts here just when auto-pair is on and
     * setScanRequested(true) came earlier.
     */
    override fun onBluetoothStateChanged(btState: DashboardState) {
        if (btState == DashboardState.BluetoothEnabled) {
            bluetoothEnabled = true
            if (autoPairHelper.isAutoPairEnabled && scanRequested) {
                startDeviceScan()
            }
        }
    }

    fun connectToDevice(calbevo: Calbevo) {
        AppLogger.log("CalbevoBluetoothManager connectToDevice, ${calbevo.address()}")
        connectedCalbevo = calbevo

        // Flavor 1 subscribes to ten signals; any other flavor adds pressure and soundVolume for
        // twelve.
        val signals = if (CalbevoApplication.appFlavor == 1) {
            EnumSet.of(
                Signal.ecg, Signal.respiration, Signal.temperature, Signal.motion, Signal.battery,
                Signal.activity, Signal.orientation, Signal.steps, Signal.heartRate, Signal.CMD
            )
        } else {
            EnumSet.of(
                Signal.ecg, Signal.respiration, Signal.temperature, Signal.motion, Signal.battery,
                Signal.activity, Signal.orientation, Signal.steps, Signal.heartRate, Signal.pressure,
                Signal.soundVolume, Signal.CMD
            )
        }

        // Set before connect so a startDeviceScan during the attempt returns early;
        // onAutoPairConnect or onAutoPairResult clears it.
        connecting = true
        calbevo.connect(signals, false, CalbevoManager.getInstance())
        sdk.stopDeviceScan()
    }

    fun disconnectFromConnectedDevice() {
        AppLogger.log("disconnectFromConnectedDevice")
        connecting = false
        // A band connected otherwise (the mock band) is the manager's current one.
        (connectedCalbevo ?: CalbevoManager.getInstance().calbevo)?.disconnect()
        // Clearing the saved address stops onCalbevoDetected from reconnecting to this band.
        autoPairHelper.lastMac = null
    }

    fun resetAutoPair() {
        autoPairHelper.lastMac = null
    }

    val rxBleClient get() = sdk.rxBleClient

    fun clearState() {
        closing = false
        ignoredAddresses.clear()
        // Registration is repeated on every call; close removes it.
        BluetoothStateManager.addListener(this)
    }

    fun onAutoPairConnect() {
        // The address is saved only when this manager started the connection, and it then becomes
        // the auto-pair target.
        if (connecting) {
            autoPairHelper.lastMac = connectedCalbevo?.address()
        }
        connecting = false
    }

    fun onAutoPairResult() {
        connecting = false
        if (!isAutoPairReady) {
            // Flavor 2 keeps scanning even without a saved address; other flavors scan only when
            // auto-pair is ready.
            if (CalbevoApplication.appFlavor == 2) {
                startDeviceScan()
            }
        } else {
            startDeviceScan()
        }
        // Cleared after the scan attempt, so a result that arrives while closing starts no scan.
        closing = false
    }

    fun addBluetoothListener(listener: BluetoothStateListener) {
        bluetoothListeners.add(listener)
    }

    fun addDeviceListener(listener: DeviceScanListener) {
        deviceListeners.add(listener)
    }

    fun close() {
        BluetoothStateManager.removeListener(this)
        // Set before stopping so that any later startDeviceScan returns early until clearState or
        // onAutoPairResult clears it.
        closing = true
        connectedCalbevo?.disconnect()
        stopDeviceScan()
    }

    override fun onCalbevoDetected(calbevo: Calbevo, rssi: Int) {
        AppLogger.log("onCalbevoDetected, ${calbevo.address()}")

        if (ignoredAddresses.contains(calbevo.address())) {
            return
        }

        // A sighting of the saved address connects at once and is not passed to listeners; any
        // other band goes to every device listener.
        if (isAutoPairReady && calbevo.address() == autoPairHelper.lastMac) {
            AppLogger.log("macToConnectWhenAppear")
            connectToDevice(calbevo)
        } else {
            AppLogger.log("onCalbevoDetected to listeners")
            deviceListeners.forEach {
                it.onCalbevoDetected(calbevo, rssi)
            }
        }
    }

    override fun onBluetoothStarted() {
        bluetoothListeners.forEach {
            it.onBluetoothStarted()
        }
    }

    override fun onDeviceScanStarted() {
        AppLogger.log("onDeviceScanStarted")
        deviceListeners.forEach {
            it.onDeviceScanStarted()
        }
    }

    override fun onDeviceScanStopped() {
        AppLogger.log("onDeviceScanStopped")
        deviceListeners.forEach {
            it.onDeviceScanStopped()
        }
    }

    override fun onScanFailed(errorCode: Int) {
        AppLogger.log("onScanFailed")
        // Bluetooth state is refreshed before listeners hear of the failure.
        BluetoothStateManager.refreshState(appContext)
        deviceListeners.forEach {
            it.onScanFailed(errorCode)
        }
    }

    fun setScanRequested(requested: Boolean) {
        scanRequested = requested
        // With Bluetooth not yet on, the request is kept in scanRequested and picked up by
        // onBluetoothStateChanged.
        if (requested && bluetoothEnabled) {
            startDeviceScan()
        }
        // Withdrawing the request also disconnects and forgets the saved address.
        if (!requested) {
            disconnectFromConnectedDevice()
            stopDeviceScan()
        }
    }

    fun startDeviceScan() {
        // Guards run in order: closing, connecting, already connected, then mock mode; when
        // connectMockedBand returns true no real scan starts.
        if (closing) {
            AppLogger.log("startDeviceScan not started, app is closing")
            return
        }
        if (connecting) {
            AppLogger.log("Connecting to Calbevo, scan not started")
            return
        }
        if (CalbevoManager.getInstance().isConnected) {
            AppLogger.log("Connected to Calbevo, scan not started")
            return
        }
        if (DeviceMode.connectMockedBand()) return
        AppLogger.log("CalbevoBluetoothManager startDeviceScan")
        sdk.scanForDevices()
    }

    fun stopDeviceScan() {
        AppLogger.log("CalbevoBluetoothManager stopDeviceScan")
        sdk.stopDeviceScan()
    }

    fun removeDeviceListener(listener: DeviceScanListener) {
        deviceListeners.remove(listener)
    }

    companion object {
        /**
         * Set from outside; getInstance returns null until setInstance is called.
         */
        private var instance: CalbevoBluetoothManager? = null

        fun getInstance(): CalbevoBluetoothManager? = instance

        fun setInstance(instance: CalbevoBluetoothManager?) {
            this.instance = instance
        }
    }
}
