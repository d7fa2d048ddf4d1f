/*
 * Checks and requests location access for code that holds an Activity or Context. The permission
 * check needs both fine and coarse location, and the request asks for both at once. The location
 * check reads the device's overall location switch. showEnableGpsDialog only asks the user and
 * leaves what follows to its two callbacks.
 */
package com.calbevo.managers

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.aidmed.R

/**
 * Location permission and the system location switch, as the walkthrough and the pairing flow
 * need them.
 */
object GpsManager {
    /** The walkthrough's onRequestPermissionsResult answers this request code. */
    const val RC_LOCATION_PERMISSIONS = 765

    private val permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * Both permissions must be granted, so coarse alone gives false.
     */
    fun hasLocationPermissions(context: Context): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    fun requestLocationPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(activity, permissions, RC_LOCATION_PERMISSIONS)
    }

    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return false
        // LocationManagerCompat checks the overall location setting rather than one provider, so
        // this can be true while GPS itself is off.
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /** Asks the user to switch location on; the positive button runs onEnable, the other onCancel. */
    fun showEnableGpsDialog(context: Context, onEnable: () -> Unit, onCancel: () -> Unit) {
        // onCancel runs for the Cancel button and also when the dialog is cancelled, for example
        // by the back key.
        AlertDialog.Builder(context)
            .setMessage(R.string.gps_enable_location_message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onEnable() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
            .setOnCancelListener { onCancel() }
            .show()
    }
}
