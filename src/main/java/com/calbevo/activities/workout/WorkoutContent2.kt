/*
 * Holds the two component-list objects, the view model and the MapView so that invoking it draws
 * WorkoutScreen.WorkoutView with them. The ColumnScope parameter gives it the shape of a column
 * content block, and the four stored values are forwarded unchanged.
 */
package com.calbevo.activities.workout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.calbevo.dashboard.component_list.ComponentListState
import com.calbevo.dashboard.component_list.ComponentListViewModel
import com.google.android.gms.maps.MapView

private class WorkoutContent2(
    private val componentItems: ComponentListViewModel,
    private val componentList: ComponentListState,
    private val viewModel: WorkoutViewModel,
    private val mapView: MapView
) {
    @Composable
    operator fun invoke(p0: ColumnScope) {
        WorkoutScreen.WorkoutView(
            componentItems = componentItems,
            componentList = componentList,
            viewModel = viewModel,
            mapView = mapView
        )
    }
}
