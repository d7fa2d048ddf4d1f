/*
 * Singleton that finds a Bluetooth LE pulse oximeter with RxAndroidBle, connects to it and turns
 * its notification packets into PulsoxState updates. Control runs from startScan to
 * ScanResultHandler, which picks a device and calls connectDevice; that call stops scanning, and
 * connect opens the link, subscribes to one characteristic and feeds every packet to
 * onNotificationReceived. Any connection error goes to onLostConnection, which rescans at once,
 * while a scan error retries after 20 seconds through startScanDelayed. Each state change is
 * posted to the main looper and delivered to the shared listener list under its lock, with
 * FeatureStateManager kept in step.
 */
package com.calbevo.managers

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.calbevo.log.AppLogger
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each callback arrives on the main thread, because every notifier is posted to the main looper.
 */
interface StateListener {
    fun onStateChanged(state: PulsoxState)
}

object PulsoxManager {

    interface ConnectionListener {
        fun onDeviceFound()
        fun onConnected()
        fun onScanStarted()
    }

    private val client: RxBleClient

    /**
     * CalbevoBluetoothManager must be set up before PulsoxManager is first used; otherwise this
     * throws and the object cannot initialize.
     */
    init {
        client = (CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")).rxBleClient
    }

    var currentConnection: RxBleConnection? = null
    /**
     * Set once notifications are ready on a link. While it is non-null, ScanResultHandler connects
     * only to a device with this address.
     */
    var lastMac: String? = null

    private var scanDisposable: Disposable? = null
    private val scanResults = mutableListOf<ScanResult>()
    private var connectionDisposable: Disposable? = null

    /**
     * Updates FeatureStateManager first, then passes the same value and extra to every listener as
     * a DataState.
     */
    private class DataReceivedNotifier(private val value: Int, private val extra: Int) :
        Runnable {
        override fun run() {
            FeatureStateManager.getInstance().notifyUpdate(value, extra)
            synchronized(listeners) {
                listeners.forEach {
                    it.onStateChanged(
                        PulsoxState.DataState(
                            value,
                            extra
                        )
                    )
                }
            }
        }
    }

    private object DisconnectedNotifier : Runnable {
        override fun run() = synchronized(listeners) {
            listeners.forEach { it.onStateChanged(PulsoxState.DisconnectedState) }
        }
    }

    private object ConnectedNotifier : Runnable {
        override fun run() {
            FeatureStateManager.getInstance().setEnabled(true)
            synchronized(listeners) { listeners.forEach { it.onStateChanged(PulsoxState.ConnectedState) } }
        }
    }

    private object ErrorNotifier : Runnable {
        override fun run() { synchronized(listeners) { listeners.forEach { it.onStateChanged(PulsoxState.ConnectedState) } }
        }
    }

    /**
     * Shared teardown for disconnect and clearLastMac: it disables and resets FeatureStateManager,
     * then posts DisconnectedState.
     */
    private fun resetConnection() {
        FeatureStateManager.getInstance().setEnabled(false)
        FeatureStateManager.getInstance().notifyReset()
        Handler(Looper.getMainLooper()).post(DisconnectedNotifier)
    }

    /**
     * A synchronized list locks only single calls, so each iteration over it also synchronizes on
     * the list itself.
     */
    val listeners: MutableList<StateListener> = Collections.synchronizedList(mutableListOf())

    fun onDataReceived(value: Int, extra: Int) {
        Handler(Looper.getMainLooper()).post(DataReceivedNotifier(value, extra))
    }


    fun notifyError() {
        Handler(Looper.getMainLooper()).post(ErrorNotifier)
    }

    /**
     * Unlike disconnect, this posts LostConnectionState and rescans at once; while lastMac is
     * still set, the new scan reconnects only to the same device.
     */
    fun onLostConnection(device: RxBleDevice, connectionListener: ConnectionListener) {
        Log.d("PulsoxManager", "onLostConnection() called")
        if (connectionDisposable?.isDisposed == false)
            connectionDisposable?.dispose()
        FeatureStateManager.getInstance().setEnabled(false)
        FeatureStateManager.getInstance().notifyReset()
        Handler(Looper.getMainLooper()).post(LostConnectionNotifier)
        startScan(connectionListener)
    }

    fun connectDevice(device: RxBleDevice, connectionListener: ConnectionListener) {
        Log.d(
            "PulsoxManager",
            "connect: to ${device.name ?: "No name"} / ${device.macAddress}"
        )
        // Stopping the scan first keeps later results for the same device from starting a second
        // connection.
        cancelScan()
        connect(device, connectionListener)
    }

    fun disconnect() {
        Log.d("PulsoxManager", "disconnect() called")
        if (connectionDisposable?.isDisposed == false)
            connectionDisposable?.dispose()
        resetConnection()
    }

    fun clearLastMac() {
        lastMac = null
        if (scanDisposable?.isDisposed == false) resetConnection()
    }

    fun onConnected() {
        Log.d("PulsoxManager", "onConnected() called")
        Handler(Looper.getMainLooper()).post(ConnectedNotifier)
    }

    @SuppressLint("CheckResult")
    private fun connect(
        device: com.polidea.rxandroidble2.RxBleDevice,
        connectionListener: ConnectionListener
    ) {
        Handler(Looper.getMainLooper()).post(ConnectingNotifier)
        AppLogger.log("Connecting")
        connectionDisposable = device.establishConnection(false)
            .flatMap {
                currentConnection = it
                it.setupNotification(UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616"))
            }.doOnNext { t ->
                lastMac = device.macAddress
                // This block runs when setupNotification emits, so lastMac is stored and the
                // connection is reported only once notifications are enabled.
                connectionListener.onConnected()
                AppLogger.log("onConnected")
                onConnected()
            }
            .flatMap(NotificationMapper)
            .subscribe({ bytes ->
                onNotificationReceived(bytes)
            }, { error ->
                if (error is BleDisconnectedException) AppLogger.log("BleDisconnectedException")
                else AppLogger.error("pulsox connect: error", error)
                // Every error, including a plain disconnect, ends in onLostConnection and a fresh
                // scan.
                onLostConnection(device, connectionListener)
            }, EmptyAction
            )
    }

    /**
     * Packets shorter than 5 bytes are ignored. Byte 4 is signed, so 0x62 gives 98, while 0x80 to
     * 0xFF give -128 to -1. For example, bytes 00 00 00 00 62 post DataState(98, 0).
     */
    private fun onNotificationReceived(data: ByteArray) {
        if (data.size >= 5) {
            // A flag set in byte 0 or byte 2 is reported as an error; otherwise byte 4 is the reading
            if ((data[0].toInt() and 0x20) != 0) {
                notifyError()
            } else if ((data[2].toInt() and 0x10) != 0) {
                notifyError()
            } else {
                val value = data[4].toInt()
                // 127 only updates the feature state, listeners are not notified
                if (value == 127) {
                    FeatureStateManager.getInstance().notifyUpdate(value, 0)
                } else {
                    onDataReceived(value, 0)
                }
            }
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    @SuppressLint("CheckResult")
    fun addListener(listener: StateListener) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    /**
     * Identity mapping; used with flatMap, it flattens the notification Observable into its
     * ByteArray packets.
     */
    private object NotificationMapper : Function<Observable<ByteArray>, Observable<ByteArray>> {
        override fun apply(notificationObservable: Observable<ByteArray>) = notificationObservable
    }

    @SuppressLint("CheckResult")
    fun startScan(connectionListener: ConnectionListener) {
        AppLogger.log("pulsox startScan")
        cancelScan()
        if (FeatureStateManager.getInstance().isEnabled()) {
            disconnect()
        }
        scanResults.clear()
        connectionListener.onScanStarted()
        val filter: ScanFilter = ScanFilter.Builder().build()
        val settings: ScanSettings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
            .build()
        scanDisposable = client.scanBleDevices(settings, *arrayOf(filter))
            ?.subscribe(ScanResultHandler(connectionListener, this),
                ScanErrorHandler(this, connectionListener),
                ScanFinishedAction)
    }

    /**
     * Completion of the connection stream is ignored.
     */
    private object EmptyAction : Action {
        override fun run() {
        }
    }

    private var startScanJob: Job? = null
    /**
     * Cancelling the previous job keeps at most one delayed scan pending; the 20 000 ms wait runs
     * on the main dispatcher.
     */
    fun startScanDelayed(connectionListener: ConnectionListener) {
        startScanJob?.cancel()
        startScanJob = GlobalScope.launch(Dispatchers.Main) {
            AppLogger.log("Pulsox - Start scan delayed")
            delay(20 * 1000)
            AppLogger.log("Pulsox - Start scan delayed, finished waiting")
            startScan(connectionListener)
        }
    }

    /**
     * Also cancels a pending delayed scan, so callers stop both immediate and scheduled scanning.
     */
    fun cancelScan() {
        if (scanDisposable?.isDisposed == false) scanDisposable?.dispose()
        startScanJob?.cancel()
        scanResults.clear()
    }

    /**
     * Removes only the first matching entry.
     */
    fun removeListener(listener: StateListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }
}
