/*
 * Holds the editing screen's list state as flows. populateItems turns the view model's components
 * into items, each with its index and a vertical offset that grows by the same step per row.
 */
package com.calbevo.dashboard.component_list

import android.content.Context
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import kotlinx.coroutines.flow.MutableStateFlow

class ComponentListState(context: Context, mode: ComponentListMode) {

    /**
     * The division is integer division, so the scale is truncated. At 420 dpi it gives 2, which
     * makes each step 72 dp.
     */
    private val scaledSpacing = ITEM_SPACING * (context.resources.displayMetrics.densityDpi / 160)

    val items = MutableStateFlow(listOf<ComponentListItem>())

    val dragging = MutableStateFlow(true)

    private val expanded = MutableStateFlow(true)

    val canDrag = MutableStateFlow(true)

    enum class ComponentListMode {
        Dashboard,
        Workout
    }

    fun populateItems(componentListViewModel: ComponentListViewModel) {
        // The item at index 3 gets order 3 and a y of three steps. The list keeps the view model's
        // order.
        items.value = componentListViewModel.components.value!!.mapIndexed { index, componentModel ->
            ComponentListItem(componentModel, index * scaledSpacing, index)
        }
    }

    companion object {
        private val ITEM_SPACING = 36.dp
    }

}
