/*
 * checkBluetooth asks for the fine-location permission and for Bluetooth to be switched on, and
 * reports onBluetoothStarted once both hold; passing the activity's permission result to
 * onRequestPermissionsResult resumes that check after the dialog. scanForDevices streams results
 * into handleScanResult, which matches devices by address against the devices list, and
 * stopDeviceScan ends the stream. The scan subscription, the devices list and the
 * sufficientPermissions flag are the state these methods share.
 */
package com.calbevo.sdk.communication

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.ParcelUuid
import androidx.annotation.Keep
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.calbevo.sdk.Logger
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins

/**
 * Scans for devices advertising the heart rate service, keeps one Calbevo per address, and reports
 * each sighting to the delegate.
 */
class CalbevoSDK @Keep constructor(context: Context, calbevoSDKDelegate: CalbevoSDKDelegate) {
    private val callbackManager: CallbackManager
    /**
     * Non-null and not disposed means a scan is running; scanForDevices and stopDeviceScan both
     * test exactly that.
     */
    private var scanSubscription: Disposable? = null
    /**
     * Starts false and is only ever set to true, by checkBluetooth or onRequestPermissionsResult.
     */
    private var sufficientPermissions = false
    /**
     * Holds at most one Calbevo per address; handleScanResult fills it and scanForDevices empties
     * it first.
     */
    private val devices: MutableList<Calbevo> = ArrayList()

    @get:Keep
    val rxBleClient: RxBleClient

    private val delegate: CalbevoSDKDelegate

    @Keep
    @Synchronized
    fun stopDeviceScan() {
        val scanSubscription = scanSubscription
        // Only a subscription that exists and is not yet disposed is disposed and reported, and the
        // field is then cleared, so repeated calls do nothing.
        if (scanSubscription != null && !scanSubscription.isDisposed) {
            scanSubscription.dispose()
            this.scanSubscription = null

            delegate.onDeviceScanStopped()
        }
    }

    @Keep
    @Synchronized
    fun scanForDevices() {
        // The list is emptied before the running check, so a call made during a scan also forgets
        // known devices, and their next sightings are reported as newly built Calbevo objects.
        clearDeviceList()

        val scanDisposable = scanSubscription
        if (scanDisposable != null && !scanDisposable.isDisposed) {
            Logger.log("Scan already running")
            return
        }

        delegate.onDeviceScanStarted()

        val scanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .build()

        val scanFilters: Array<ScanFilter> = arrayOf(
                ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid(CalbevoGattCallback.getHeartRateServiceUuid()))
                        .build()
        )
        // The UUID filter alone does not limit results to Calbevo devices; handleScanResult also
        // checks the device name.
        scanSubscription = rxBleClient.scanBleDevices(scanSettings, *scanFilters).subscribe(
                {
                    val bleDevice = it.bleDevice

                    Logger.debug("Found new bt device: " + bleDevice.name)

                    handleScanResult(this, it)
                },
                {
                    Logger.error("Failed to start Calbevo scan", it)

                    // The field is disposed but left non-null, so scanForDevices treats the scan
                    // as stopped, while stopDeviceScan does nothing and sends no
                    // onDeviceScanStopped.
                    scanSubscription?.dispose()

                    delegate.onScanFailed(-1)
                }
        )
    }

    @Keep
    fun checkBluetooth(currentActivity: Activity): Boolean {
        // Without the permission, the system dialog is requested and false is returned at once;
        // the answer arrives later through onRequestPermissionsResult, which runs this check
        // again.
        val permissionsGranted: Boolean =
                if (ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // 78 is the location permission request code
                    ActivityCompat.requestPermissions(currentActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 78)
                    false
                } else {
                    sufficientPermissions = true
                    true
                }

        if (!permissionsGranted) {
            return false
        }

        val enablingManager = currentActivity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val enablingAdapter = enablingManager.adapter
        val enabled: Boolean =
                if (enablingAdapter != null && enablingAdapter.isEnabled) {
                    true
                } else {
                    // 77 is the Bluetooth enable request code
                    currentActivity.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 77)
                    // Returns without waiting; the user's choice goes to the activity's
                    // onActivityResult, not to this class, so checkBluetooth has to be called
                    // again to reach onBluetoothStarted.
                    false
                }
        if (!enabled) {
            return false
        }

        // Reaching here means the adapter was found enabled above; onBluetoothStarted fires only
        // on this path, right before true is returned.
        val bluetoothManager = currentActivity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = bluetoothManager.adapter

        if (adapter != null) {
            if (adapter.isEnabled) {
                delegate.onBluetoothStarted()

                return true
            } else {
                Logger.log("Could not create Bluetooth adapter")

                return false
            }
        }

        return false
    }

    /**
     * Walks the parallel arrays; one granted fine-location entry sets the flag, and because the
     * flag never resets, an earlier grant also makes this rerun checkBluetooth.
     */
    fun onRequestPermissionsResult(currentActivity: Activity, permissions: Array<String>, grantResults: IntArray) {
        for (i in permissions.indices) {
            val permission = permissions[i]

            if (permission == Manifest.permission.ACCESS_FINE_LOCATION && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                sufficientPermissions = true
            }
        }

        if (sufficientPermissions) {
            checkBluetooth(currentActivity)
        } else {
            println("Bluetooth access permissions not granted")
        }
    }

    @Keep
    fun getCallbackManager(): CallbackManager {
        return callbackManager
    }

    /**
     * After clearing, the next sighting of any address builds and stores a new Calbevo instead of
     * reusing the earlier object.
     */
    @Keep
    fun clearDeviceList() {
        devices.clear()
    }

    @Keep
    fun getSufficientPermissionsGranted(): Boolean {
        return sufficientPermissions
    }

    companion object {
        @JvmStatic
        fun handleScanResult(sdk: CalbevoSDK, scanResult: ScanResult) {
            val bleDevice = scanResult.bleDevice
            // The match is exact, so any other name is ignored.
            if (bleDevice.name == "Calbevo") {
                // A new connection and Calbevo are built for every result and dropped when the
                // address is already listed.
                val connection = CalbevoGattCallback(scanResult.bleDevice)
                val device = Calbevo(connection)

                val oldDevice = sdk.devices.firstOrNull { it.address() == device.address() }

                if (oldDevice == null) {
                    sdk.devices.add(device)

                    sdk.delegate?.onCalbevoDetected(device, scanResult.rssi)
                } else {
                    sdk.delegate?.onCalbevoDetected(oldDevice, scanResult.rssi)
                }
            }
        }
    }

    init {
        Logger.log("CalbevoSDK init start")

        this.rxBleClient = RxBleClient.create(context)
        Logger.log("CalbevoSDK RxBleClient.created")

        this.callbackManager = CallbackManager(this)
        Logger.log("CalbevoSDK CallbackManager created")

        // RxJavaPlugins holds one handler for the whole process, so this one logs undeliverable
        // errors from all Rx code in the app instead of passing them to the thread's uncaught
        // exception handler; each new CalbevoSDK sets it again.
        Logger.log("CalbevoSDK init rx error handler")
        Logger.log("RxErrorHandler init")
        // Global RxJava error handler
        RxJavaPlugins.setErrorHandler { throwable -> Logger.error("Unhandled Rx error", throwable) }
        Logger.log("CalbevoSDK init finished")

        this.delegate = calbevoSDKDelegate
    }
}
