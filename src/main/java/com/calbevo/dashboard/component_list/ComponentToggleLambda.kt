/*
 * Sets one component's enabled flag by index and saves the whole list through the activity's view
 * model.
 */
package com.calbevo.dashboard.component_list

internal class ComponentToggleLambda(
    private val activity: EditComponentsActivity
) : (Int, Boolean) -> Unit {

    override fun invoke(index: Int, enabled: Boolean) {
        val currentComponents = activity.viewModel.components.value!!
        // apply changes the existing component object in place; an index outside the list saves it
        // unchanged.
        val updatedComponents = currentComponents.mapIndexed { i, component ->
            if (i == index) component.apply { this.enabled = enabled } else component
        }
        activity.viewModel.saveComponents(updatedComponents)
    }
}
