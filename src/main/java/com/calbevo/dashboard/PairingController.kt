/*
 * Drives device pairing and firmware-update state for an activity and exposes it as state flows
 * for the UI to observe. start first calls release, then registers this object with the Bluetooth,
 * connection, update and Bluetooth-state managers and launches a delayed scan and a
 * ScanTimeoutJob; release cancels the jobs and removes the registrations. Scan callbacks fill
 * discoveredDevices only while connectionState is Scanning. connectDevice moves the state to
 * Connecting, onReady to Paired and onError back to Scanning. Update callbacks and onStatus drive
 * updateState, updateProgress and updateError, and onReady can flag a too-new firmware instead of
 * completing pairing.
 */
package com.calbevo.dashboard

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import com.calbevo.CalbevoApplication
import com.calbevo.bluetooth.callbacks.DeviceScanListener
import com.calbevo.bluetooth.callbacks.StateListener
import com.calbevo.listeners.device.StatusListener
import com.calbevo.log.AppLogger
import com.calbevo.managers.CalbevoBluetoothManager
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.BluetoothStateManager
import com.calbevo.managers.GpsManager
import com.calbevo.managers.UpdateManager
import com.calbevo.sdk.communication.Calbevo
import com.calbevo.sdk.communication.UpdateError
import com.calbevo.sdk.internal.InternalUpdateDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PairingController(private val activity: Activity) : DeviceScanListener, StateListener,
    StatusListener, InternalUpdateDelegate, BluetoothStateManager.BluetoothStateListener {
    /**
     * Starts at Scanning and returns to it on onError or whenever a scan starts. It becomes
     * Connecting in connectDevice and Paired in onReady, or in startPairing when a device is
     * already connected.
     */
    val connectionState = MutableStateFlow<PairingState>(PairingState.Scanning)
    /**
     * Mirrors the last state passed to onBluetoothStateChanged and reads BluetoothEnabled before
     * any callback.
     */
    val bluetoothState = MutableStateFlow<DashboardState>(DashboardState.BluetoothEnabled)

    /**
     * While this is true, a disconnect, Bluetooth coming back on and restartScan each start a new
     * scan. onReady clears it, and onStatus can set it again when an update is available.
     */
    val pairingDialogOpen = MutableStateFlow<Boolean>(false)
    /**
     * Set in onReady when the firmware's second version part exceeds Calbevo.MAX_MINOR, and
     * cleared only by dismissAppObsoleteDialog.
     */
    val firmwareUpgradeNeeded = MutableStateFlow<Boolean>(false)

    // The names the pairing dialog's callers use for the two flows above.
    val pairingDialogVisible: MutableStateFlow<Boolean> get() = pairingDialogOpen
    val appObsolete: MutableStateFlow<Boolean> get() = firmwareUpgradeNeeded
    /**
     * Each addition assigns a new list, so collectors see the change. The list is emptied when a
     * scan starts, when Bluetooth comes back on with the dialog open, or by
     * clearDiscoveredDevices.
     */
    val discoveredDevices = MutableStateFlow<List<DiscoveredDevice>>(emptyList())

    /**
     * Goes to Available or NoUpdate in onStatus, to Updating on each progress report, and then to
     * Updated or Error; onError resets it to NoUpdate unless it is Updated.
     */
    val updateState = MutableStateFlow<UpdateState>(UpdateState.NoUpdate)
    val updateProgress = MutableStateFlow<Int>(0)
    val updateError = MutableStateFlow<UpdateError?>(null)

    /**
     * start sets this false when a device is already present, so the next available-update status
     * does not open the dialog. onStatus sets it back to true afterwards.
     */
    private var firstUpdateCheck = true

    /**
     * updateProgress is left at its last value.
     */
    fun resetUpdateState() {
        updateState.value = UpdateState.NoUpdate
        updateError.value = null
    }

    /**
     * Runs at the end of onReady only when the firmware passes the version check.
     */
    var onConnectedCallback: (() -> Unit)? = null

    fun start() {
        AppLogger.log("init before release")
        // Cancelling the jobs and registrations of any earlier start lets start be called again.
        release()
        AppLogger.log("init")

        (CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")).addDeviceListener(this)
        CalbevoManager.getInstance().addConnectionStatusListener(this)
        UpdateManager.addFirmwareCallback(this)
        UpdateManager.addUpdateDelegate(this)

        isListening = true
        initJob = GlobalScope.launch(Dispatchers.Default) {
            delayScanStart()
        }
        // Drops devices not seen for a while, until release stops listening.
        scanTimeoutJob = GlobalScope.launch { ScanTimeoutJob(this@PairingController).run() }

        // With a device already present, firmware info is requested at once, but only with fine
        // location permission granted.
        if (CalbevoManager.getInstance().calbevo != null) {
            firstUpdateCheck = false
            if (activity.checkPermissions()) {
                UpdateManager.requestFirmwareInfo(CalbevoManager.getInstance().calbevo)
            }
        }

        BluetoothStateManager.addListener(this)
    }

    fun startPairing(context: Context) {
        Log.d("CALBEVO_TAG", "openPairingDialog")

        fun openLocationSettings() {
            context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }

        // Without location enabled, only the enable-GPS dialog appears. The pairing dialog stays
        // closed, no scan starts, and the dialog's second callback is empty.
        if (GpsManager.isLocationEnabled(context)) {
            Log.d("CALBEVO_TAG", "(GPSManager.isGpsEnabled(context))")
            pairingDialogOpen.value = true
            if (!CalbevoManager.getInstance().isConnected) {
                // A scan starts only while still Scanning and with Bluetooth on, so a Connecting
                // state is not interrupted.
                if (connectionState.value == PairingState.Scanning && BluetoothStateManager.state == DashboardState.BluetoothEnabled) {
                    (CalbevoBluetoothManager.getInstance()
                        ?: throw Exception("Singleton instance is not initialized!")).startDeviceScan()
                }
            } else {
                connectionState.value = PairingState.Paired
            }
        } else {
            Log.d("CALBEVO_TAG", "NOT (GPSManager.isGpsEnabled(context))")

            GpsManager.showEnableGpsDialog(
                context,
                ::openLocationSettings,
                {}
            )
        }
    }

    private var scanRetryJob: Job? = null

    fun release() {
        scanRetryJob?.cancel()

        AppLogger.log("release")
        isListening = false

        initJob?.cancel()
        scanTimeoutJob?.cancel()
        (CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")).removeDeviceListener(this)
        CalbevoManager.getInstance().removeConnectionStatusListener(this)
        UpdateManager.removeFirmwareCallback(this)
        UpdateManager.removeUpdateDelegate(this)
        BluetoothStateManager.removeListener(this)
    }

    fun clearDiscoveredDevices() {
        discoveredDevices.value = emptyList()
    }

    fun setOnPairedListener(callback: (() -> Unit)?) {
        onConnectedCallback = callback
    }

    override fun onReady() {
        AppLogger.log("onConnected")
        pairingDialogOpen.value = false
        connectionState.value = PairingState.Paired
        val calbevo = CalbevoManager.getInstance().calbevo
        calbevo?.let {
            // Takes the second dot-separated part of firmwareRevision, so "1.7.3" gives 7. A
            // missing or non-numeric part gives 0 and passes the check.
            val revisionMajor: Int =
                it.firmwareRevision
                    ?.split(".")
                    ?.getOrNull(1)
                    ?.toIntOrNull() ?: 0

            // A too-new firmware flags the app as obsolete and makes the scanner ignore this
            // address. Because pairingDialogOpen was just set false, restartScan here only
            // disconnects. The return skips the firmware request and onConnectedCallback.
            if (revisionMajor > Calbevo.MAX_MINOR) {
                firmwareUpgradeNeeded.value = true
                (CalbevoBluetoothManager.getInstance()
                    ?: throw Exception("Singleton instance is not initialized!")).ignoreAddress(it.address())
                restartScan()
                return
            }
        }

        if (activity.checkPermissions()) {
            UpdateManager.requestFirmwareInfo(CalbevoManager.getInstance().calbevo)
        }

        onConnectedCallback?.invoke()
    }

    override fun onBluetoothStateChanged(btState: DashboardState) {
        // With the dialog open, Bluetooth coming back on clears the list and rescans before the
        // new state is published.
        if (btState == DashboardState.BluetoothEnabled && this.pairingDialogOpen.value) {
            this.discoveredDevices.value = emptyList()
            (CalbevoBluetoothManager.getInstance()
                ?: throw Exception("Singleton instance is not initialized!")).startDeviceScan()
        }
        this.bluetoothState.value = btState
    }

    override fun didFinishUpdate() {
        this.updateState.value = UpdateState.Updated
    }

    override fun didReceiveUpdateError(error: UpdateError) {
        AppLogger.logException(Throwable("didReceiveUpdateError ${error}"))
        this.updateState.value = UpdateState.Error
        this.updateError.value = error
    }

    /**
     * Every progress report sets Updating again, so the state stays Updating until a finish or an
     * error arrives.
     */
    override fun didReceiveUpdateProgress(progress: Int) {
        this.updateState.value = UpdateState.Updating
        this.updateProgress.value = progress
    }

    fun requestBackgroundLocationPermission() {
        BluetoothStateManager.requestBackgroundLocationPermission(activity)
    }

    fun requestLocationPermissions() {
        BluetoothStateManager.requestLocationPermissions(activity)
    }

    override fun onStatus(isAvailable: Boolean, updatableVersion: String) {
        // Status reports are ignored unless a device is paired.
        if (connectionState.value != PairingState.Paired) {
            return
        }

        this.updateState.value = if (isAvailable) UpdateState.Available else UpdateState.NoUpdate
        if (this.updateState.value == UpdateState.Available && firstUpdateCheck) {
            this.pairingDialogOpen.value = true
        }

        firstUpdateCheck = true
    }

    override fun onError() {
        AppLogger.log("onDisconnected")
        // A disconnect after a finished update keeps Updated, so the result stays visible; any
        // other update state falls back to NoUpdate.
        if (this.updateState.value != UpdateState.Updated) {
            this.updateState.value = UpdateState.NoUpdate
        }
        this.connectionState.value = PairingState.Scanning
        if (this.pairingDialogOpen.value) {
            (CalbevoBluetoothManager.getInstance()
                ?: throw Exception("Singleton instance is not initialized!")).startDeviceScan()
        }
    }

    /**
     * Stops scanning, drops any current connection and cancels a pending scan retry before
     * connecting to the chosen device.
     */
    fun connectDevice(device: Calbevo) {
        this.connectionState.value = PairingState.Connecting

        val bluetoothManager = CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")
        bluetoothManager.stopDeviceScan()
        bluetoothManager.disconnectFromConnectedDevice()

        scanRetryJob?.cancel()

        bluetoothManager.connectToDevice(device)
    }

    fun restartScan() {
        (CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")).disconnectFromConnectedDevice()
        if (this.pairingDialogOpen.value) {
            (CalbevoBluetoothManager.getInstance()
                ?: throw Exception("Singleton instance is not initialized!")).startDeviceScan()
        }
    }

    override fun onDeviceScanStarted() {
        this.discoveredDevices.value = emptyList()
        this.connectionState.value = PairingState.Scanning
    }

    /**
     * Every failed scan schedules another attempt after delayScanStart's wait and replaces any
     * earlier pending retry.
     */
    override fun onScanFailed(errorCode: Int) {
        scanRetryJob?.cancel()
        scanRetryJob = GlobalScope.launch { delayScanStart() }
    }

    fun dismissAppObsoleteDialog() {
        firmwareUpgradeNeeded.value = false
    }

    /**
     * Synchronized so two detections cannot both miss the same address in the list and append it
     * twice.
     */
    @Synchronized
    override fun onCalbevoDetected(calbevo: Calbevo?, rssi: Int) {
        // Detections are dropped unless connectionState is Scanning, so a connect attempt freezes
        // the list.
        if (this.connectionState.value != PairingState.Scanning) {
            return
        }

        // A null calbevo throws here.
        AppLogger.debug("onDeviceDetected: " + calbevo!!.address())

        // When appFlavor is 2 and auto-pair is not ready, the first detected device is connected
        // at once. The state becomes Connecting, so later detections are dropped, but this device
        // is still listed below.
        if (!(CalbevoBluetoothManager.getInstance()
                ?: throw Exception("Singleton instance is not initialized!")).isAutoPairReady &&
            CalbevoApplication.appFlavor == 2
        ) {
            this.connectDevice(calbevo);
        }

        val deviceInfo: DiscoveredDevice? =
            this.discoveredDevices.value.find { it.calbevo.address() == calbevo.address() }
        if (deviceInfo == null) {
            // The rssi is stored in the device's rssi flow. A repeat detection updates it in
            // place and refreshes lastUpdate.
            this.discoveredDevices.value += DiscoveredDevice(calbevo, rssi)
        } else {
            deviceInfo.rssi.value = rssi
            deviceInfo.lastUpdate = System.currentTimeMillis()
        }
    }

    /**
     * True between start and release; only this class sets it.
     */
    var isListening = false
        private set

    private var initJob: Job? = null

    private var scanTimeoutJob: Job? = null

    fun requestEnableBluetooth() {
        BluetoothStateManager.requestEnableBluetooth(activity)
    }

    /**
     * Nothing happens when a scan stops, and the list keeps its entries.
     */
    override fun onDeviceScanStopped() {
    }
}

/**
 * True when the location permission the scan and the firmware query need is granted.
 */
private fun Activity.checkPermissions(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
