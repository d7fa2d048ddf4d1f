/*
 * Sets up the map for one event on a day page. Once the map is ready, it picks the night or day
 * style, turns off the map toolbar and registers two nested listeners. After the map loads, the
 * track from the given locations is drawn. A tap anywhere on the map opens the workout screen with
 * the event serialized to JSON.
 */
package com.calbevo.dashboard

import android.content.Intent
import android.location.Location
import com.calbevo.activities.workout.WorkoutActivity
import com.calbevo.activities.workout.WorkoutType
import com.calbevo.log.MapUtils
import com.calbevo.models.EventItem
import com.calbevo.theme.isDarkMode
import com.aidmed.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.gson.Gson

class EventMapCallback(
    private val fragment: DayFragment,
    private val event: EventItem,
    private val locations: List<Location>
) : OnMapReadyCallback {

    override fun onMapReady(map: GoogleMap) {
        // requireContext and requireActivity throw if the fragment is no longer attached when the
        // map becomes ready.
        val context = fragment.requireContext()
        val activity = fragment.requireActivity()

        val mapStyleRes = if (activity.isDarkMode()) R.raw.map_style_night else R.raw.map_style

        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, mapStyleRes))

        map.uiSettings.isMapToolbarEnabled = false
        map.setOnMapClickListener(EventMapClickListener(fragment, event))
        // Drawing waits for the loaded callback, so the track uses the style set above and the
        // dark-mode flag read at that later moment.
        map.setOnMapLoadedCallback(MapLoadedListener(map, locations, fragment))
    }

    class MapLoadedListener(
        private val map: GoogleMap,
        private val locations: List<Location>,
        private val fragment: DayFragment
    ) :
        GoogleMap.OnMapLoadedCallback {
        override fun onMapLoaded() {
            MapUtils.showTrack(map, locations, fragment.requireActivity().isDarkMode(), false)
        }
    }

    class EventMapClickListener(
        private val fragment: DayFragment,
        private val event: EventItem
    ) :
        GoogleMap.OnMapClickListener {
        override fun onMapClick(point: LatLng) {
            val context = fragment.requireContext()
            val intent = Intent(context, WorkoutActivity::class.java)
            // WorkoutType.fromType can yield null, in which case the type extra holds null.
            intent.putExtra(
                "PARAM_WORKOUT_TYPE",
                WorkoutType.fromType(event.type)?.name
            )
            // The whole event travels as a Gson JSON string, so the receiver must decode it as the
            // same model.
            intent.putExtra("PARAM_TRAINING", Gson().toJson(event))
            fragment.startActivity(intent)
        }
    }
}
