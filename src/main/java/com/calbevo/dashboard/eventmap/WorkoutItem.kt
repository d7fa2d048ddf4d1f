/*
 * Holds one workout's event, type, duration and calorie figures, formatted start time and
 * locations, plus a map view that, after construction, can only be set to null.
 */
package com.calbevo.dashboard.eventmap

import android.location.Location
import com.calbevo.activities.workout.WorkoutType
import com.calbevo.models.EventItem
import com.google.android.gms.maps.MapView

class WorkoutItem(
    val event: EventItem,
    val type: WorkoutType,
    val duration: Int,
    val calories: Int,
    val time: String,
    startMillis: Long,
    endMillis: Long,
    val locations: List<Location>,
    map: MapView?
) {

    var map: MapView? = map
        private set

    // The argument is ignored; the map is always cleared.
    fun clearMap(map: MapView?) {
        this.map = null
    }
}
