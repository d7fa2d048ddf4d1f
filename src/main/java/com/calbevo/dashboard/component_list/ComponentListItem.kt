/*
 * Pairs a component with its vertical offset and list position.
 */
package com.calbevo.dashboard.component_list

import androidx.compose.ui.unit.Dp

data class ComponentListItem(val component: ComponentModel, val y: Dp, val order: Int)
