/*
 * Tracks device location for the whole app. start picks up the system LocationManager and begins
 * low-power updates; requestLocationUpdates switches modes, and stop ends the updates. Each fix
 * reaches onLocationChanged on the main thread, which keeps it as lastLocation, writes a row when
 * a database and a stored e-mail exist, then calls every callback. requestLocationUpdates does
 * nothing before start or after stop, because no manager is held then.
 */
package com.calbevo.managers

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.calbevo.database.VitalsDatabaseHelper
import com.calbevo.log.AppLogger

/**
 * GPS fixes from Android's LocationManager: keeps the last one, hands each to the callbacks and
 * stores it in the LOCATIONS table for the signed-in user.
 */
object LocationTracker : LocationListener {

    interface LocationCallback {
        fun onLocationReceived(location: Location)
    }

    enum class LocationMode { HIGH_ACCURACY, LOW_POWER }

    private val callbacks = ArrayList<LocationCallback>()
    private var locationManager: LocationManager? = null
    private var database: VitalsDatabaseHelper? = null

    var lastLocation: Location? = null
        private set

    fun setDatabase(database: VitalsDatabaseHelper?) {
        this.database = database
    }

    fun getDatabase() = database

    fun addCallback(callback: LocationCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun removeCallback(callback: LocationCallback) {
        callbacks.remove(callback)
    }

    fun start(context: Context) {
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        requestLocationUpdates(LocationMode.LOW_POWER)
    }

    fun stop(context: Context) {
        locationManager?.removeUpdates(this)
        locationManager = null
    }

    /** High accuracy: a GPS fix every second; low power: every 30 s or 50 m. */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(mode: LocationMode) {
        val manager = locationManager ?: return
        try {
            // Removing first leaves only one active request, so a mode switch replaces the old
            // interval instead of adding a second.
            manager.removeUpdates(this)
            if (mode == LocationMode.HIGH_ACCURACY) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper())
            } else {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000L, 50f, this, Looper.getMainLooper())
            }
            // The last known GPS fix only fills an empty lastLocation, so a newer fix that has
            // already arrived is kept. The value can still be null.
            lastLocation = lastLocation ?: manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        } catch (e: SecurityException) {
            // Without permission, the error is only logged and no updates arrive.
            AppLogger.log("No location permission: ${e.message}")
        }
    }

    override fun onLocationChanged(location: Location) {
        lastLocation = location
        val email = AuthManager.getInstance().keyEmail
        if (email != null) {
            // Without a stored e-mail or a database no row is written, but the callbacks still get
            // the fix. TIMESTAMP holds the fix's time in milliseconds since the epoch.
            database?.writableDatabase?.insert("LOCATIONS", null, ContentValues().apply {
                put("USERNAME", email)
                put("LATITUDE", location.latitude)
                put("LONGITUDE", location.longitude)
                put("SPEED", location.speed)
                put("TIMESTAMP", location.time)
            })
        }
        // Iterating over a copy lets callbacks remove themselves while they are being notified.
        callbacks.toList().forEach { it.onLocationReceived(location) }
    }
}
