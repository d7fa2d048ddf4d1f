/*
 * Wraps ComponentEditList in a Scaffold, passing on the list state and the existing Android view
 * it hosts; the scaffold's inner padding is discarded.
 */
package com.calbevo.dashboard.component_list

import android.view.View
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import com.calbevo.dashboard.componentlist.ui.ComponentEditList

/**
 * The component editor's screen: only Scaffold's content slot is used.
 */
@Composable
internal fun ComponentListScreen(
    state: ComponentListState,
    view: View
) {
    Scaffold { _ ->
        ComponentEditList(state, view)
    }
}
