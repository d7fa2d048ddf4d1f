/*
 * Factory for AndroidView that asks the supplied MapView for its GoogleMap and returns that same
 * MapView; MapReadyCallback configures the map later and shares locationDenied and
 * hasCenteredOnLocation with the calling composable.
 */
package com.calbevo.activities.workout

import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.android.gms.maps.MapView

internal class MapViewFactory(
    private val mapView: MapView,
    private val locationDenied: State<Boolean>,
    private val viewModel: WorkoutViewModel,
    private val hasCenteredOnLocation: MutableState<Boolean>,
) : Function1<Context, View> {
    override fun invoke(context: Context): View {
        mapView.getMapAsync(
            MapReadyCallback(
                context,
                locationDenied,
                viewModel,
                hasCenteredOnLocation
            )
        )
        return mapView
    }
}
