package com.calbevo.activities.workout

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.ContextCompat
import com.calbevo.managers.LocationTracker
import com.calbevo.theme.isDarkMode
import com.aidmed.R
import com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions

/**
 * OnMapReadyCallback class configures the enabled map features of Google Maps.
 *
 * @param context Context the view is running in, through which it can access the current theme, resources, etc.
 */
@SuppressLint("DiscouragedApi", "MissingPermission")
internal class MapReadyCallback(
    private val context: Context,
    private val locationDenied: State<Boolean>,
    private val viewModel: WorkoutViewModel,
    private val hasCenteredOnLocation: MutableState<Boolean>,
) : OnMapReadyCallback {

    /**
     * The location layer is enabled only while fine or coarse location is granted; the map is
     * styled and attached either way.
     */
    override fun onMapReady(map: GoogleMap) {
        val locationGranted = !(PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
            PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        )

        // A context that is not an Activity always falls back to the light map style.
        val act = context as? Activity
        val isDarkMode = act != null && act.isDarkMode()

        @SuppressLint("PotentialBehaviorOverride")
        map.run {
            setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    context,
                    if (isDarkMode) R.raw.map_style_night else R.raw.map_style
                )
            )

            // The location dot is enabled only if location was not denied at map-ready time. Later
            // changes to locationDenied do not update it here.
            isMyLocationEnabled = locationGranted && !locationDenied.value
            viewModel.attachMap(this)

            setOnMapLoadedCallback(
                object : GoogleMap.OnMapLoadedCallback {
                    // A denied location calls handleLocationDenied every time this runs. Otherwise
                    // the camera moves once to the last known location at zoom 16.
                    override fun onMapLoaded() {
                        if (locationDenied.value) {
                            viewModel.handleLocationDenied()
                        } else if (!hasCenteredOnLocation.value) {
                            // Centers the camera on the last known location only once.
                            LocationTracker.lastLocation?.let {
                                val lastLatLng = LatLng(it.latitude, it.longitude)
                                moveCamera(
                                    newLatLngZoom(lastLatLng, 16F)
                                )
                            }
                            // The flag is set even when lastLocation is null, so a missing fix
                            // means no centering for the rest of this composition.
                            hasCenteredOnLocation.value = true
                        }
                    }
                }
            )
        }
    }
}
