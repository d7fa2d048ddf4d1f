/*
 * Draws a list of Locations on a GoogleMap as one polyline and frames the camera around it.
 * loadLocations reads the signed-in user's stored points for a time window from LocationTracker's
 * SQLite database, which gives a list that showTrack can take. Both methods handle missing data
 * without error: loadLocations returns an empty list, and showTrack with an empty list leaves the
 * camera where it is.
 */
package com.calbevo.log

import android.graphics.Color
import android.location.Location
import com.calbevo.managers.AuthManager
import com.calbevo.managers.LocationTracker
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions

object MapUtils {

fun Location.toLatLng() = LatLng(latitude, longitude)

fun showTrack(map: GoogleMap, locations: List<Location>, highlighted: Boolean, animate: Boolean) {
    // One point centres the camera at zoom 16. Two or more points fit the min/max latitude and
    // longitude box with 100 pixels of padding.
    when {
        locations.size == 1 -> map.animateCamera(CameraUpdateFactory.newLatLngZoom(locations[0].toLatLng(), 16f))

        locations.size >= 2 -> {
            val minLat = locations.minOf { it.latitude }
            val maxLat = locations.maxOf { it.latitude }
            val minLng = locations.minOf { it.longitude }
            val maxLng = locations.maxOf { it.longitude }

            val southwest = LatLng(minLat, minLng)
            val northeast = LatLng(maxLat, maxLng)

            val bounds = LatLngBounds(southwest, northeast)

            if (animate) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            }
        }
    }

    val polyline = PolylineOptions().apply {
        // A highlighted track is white at alpha 196 of 255, and any other track is black at alpha
        // 128.
        color(if (highlighted) Color.argb(196, 255, 255, 255) else Color.argb(128, 0, 0, 0))
        width(10f)
        geodesic(true)

        locations.forEach {
            add(it.toLatLng())
        }
    }

    // Clearing removes every other overlay on the map before the single track is added.
    map.clear()
    map.addPolyline(polyline)
}

fun loadLocations(startTime: Long, endTime: Long): List<Location> {
    // Returns an empty list when there is no database or no signed-in email.
    val dbHelper = LocationTracker.getDatabase() ?: return emptyList()
    val locations = mutableListOf<Location>()

    val selectionArgs = AuthManager.getInstance().getKeyEmail()?.let { email ->
        arrayOf(email, startTime.toString(), endTime.toString())
    } ?: return emptyList()

    // Millisecond timestamps are compared as whole seconds, inclusive at both ends. For example,
    // endTime 10_000 still admits a row stamped 10_900, because both fall in second 10.
    val selectQuery = "SELECT LATITUDE, LONGITUDE, SPEED, TIMESTAMP FROM LOCATIONS WHERE USERNAME = ? AND datetime(TIMESTAMP/1000, 'unixepoch') BETWEEN datetime(?/1000, 'unixepoch') AND datetime(?/1000, 'unixepoch')"

    val dbReadable = dbHelper.readableDatabase
    val cursor = dbReadable.rawQuery(selectQuery, selectionArgs)

    if (cursor.moveToFirst()) {
        do {
            val location = Location("").apply {
                // Columns are read by index, in the order of the SELECT list.
                latitude = cursor.getDouble(0)
                longitude = cursor.getDouble(1)
                speed = cursor.getFloat(2)
                time = cursor.getLong(3)
            }

            locations.add(location)
        } while (cursor.moveToNext())
    }

    cursor.close()

    return locations
}
}
