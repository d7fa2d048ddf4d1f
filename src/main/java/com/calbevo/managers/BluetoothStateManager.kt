/*
 * Derives the dashboard's Bluetooth readiness from system checks and shares it. refreshState reads
 * the permissions, the adapter and the GPS provider and picks the first unmet step as a
 * DashboardState. It notifies listeners only when the state changes. The request methods start the
 * system permission or enable-Bluetooth flows. onPermissionResult and onBluetoothStarted recompute
 * the state, which all callers share and which stays PermissionsRequired until a refresh changes
 * it.
 */
package com.calbevo.managers

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.calbevo.bluetooth.callbacks.BluetoothStateListener as BluetoothStartedListener
import com.calbevo.CalbevoApplication
import com.calbevo.dashboard.DashboardState

/**
 * Maps the permissions, the Bluetooth adapter and the location setting onto one DashboardState and
 * tells the listeners when it changes.
 */
object BluetoothStateManager : BluetoothStartedListener {

    interface BluetoothStateListener {
        fun onBluetoothStateChanged(btState: DashboardState)
    }

    /**
     * These request codes tell permission results apart from the enable-Bluetooth result. Both
     * permission requests share RC_PERMISSIONS.
     */
    const val RC_PERMISSIONS = 78
    const val RC_ENABLE_BLUETOOTH = 77

    private val listeners = ArrayList<BluetoothStateListener>()

    var state = DashboardState.PermissionsRequired
        private set

    /** A new listener hears the current state at once, then each change. */
    fun addListener(listener: BluetoothStateListener) {
        if (listeners.contains(listener)) return
        listeners.add(listener)
        listener.onBluetoothStateChanged(state)
    }

    fun removeListener(listener: BluetoothStateListener) {
        listeners.remove(listener)
    }

    /**
     * From Android 12 (S) on, scanning and connecting need their own runtime permissions, so they
     * are requested together with fine location.
     */
    private fun locationPermissions() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * all returns true for an empty list, and a single denied permission makes the result false.
     */
    private fun granted(context: Context, vararg permissions: String) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Recomputes the state from the permissions, the adapter and the location setting; listeners hear it only when it changed. */
    fun refreshState(context: Context) {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        // The checks run in order and the first failing one wins. For example, with all
        // permissions granted but both Bluetooth and GPS off, the state is BluetoothDisabled;
        // LocationDisabled appears only once Bluetooth is on.
        val newState = when {
            !granted(context, *locationPermissions()) -> DashboardState.PermissionsRequired
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    !granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) -> DashboardState.BackgroundPermissionsRequired
            adapter == null || !adapter.isEnabled -> DashboardState.BluetoothDisabled
            locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> DashboardState.LocationDisabled
            else -> DashboardState.BluetoothEnabled
        }
        if (newState == state) return
        state = newState
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without breaking the loop.
        listeners.toList().forEach { it.onBluetoothStateChanged(newState) }
    }

    /** Registers the screen's receiver for the adapter's state changes. */
    fun registerStateReceiver(activity: Activity, receiver: BroadcastReceiver) {
        // Only adapter on/off broadcasts reach the receiver, which stays registered until the
        // activity unregisters it.
        activity.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    /** True when every requested permission was granted. */
    fun onPermissionResult(activity: Activity, permissions: Array<String>, grantResults: IntArray): Boolean {
        refreshState(activity)
        // An empty grantResults, as when the request was interrupted, gives false. The state is
        // refreshed before either answer.
        return grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }

    fun requestLocationPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(activity, locationPermissions(), RC_PERMISSIONS)
    }

    fun requestBackgroundLocationPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), RC_PERMISSIONS)
        }
    }

    fun requestEnableBluetooth(activity: Activity) {
        activity.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), RC_ENABLE_BLUETOOTH)
    }

    fun enableBluetooth(activity: Activity) = requestEnableBluetooth(activity)

    fun startBluetoothScanning(activity: Activity) = requestLocationPermissions(activity)

    fun startBackgroundLocationPermissionScanning(activity: Activity) = requestBackgroundLocationPermission(activity)

    override fun onBluetoothStarted() {
        CalbevoApplication.appContext?.let { refreshState(it) }
    }
}
