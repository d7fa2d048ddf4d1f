/*
 * Ignores drag start and movement. When a drag ends, it logs the move and saves the component list
 * with the dragged item reinserted at its new position.
 */
package com.calbevo.dashboard.component_list

import com.calbevo.log.AppLogger
import com.woxthebox.draglistview.DragListView

class EditComponentsDragListener internal constructor(
    private val activity: EditComponentsActivity
) : DragListView.DragListListener {

    override fun onItemDragStarted(position: Int) = Unit

    override fun onItemDragging(itemPosition: Int, x: Float, y: Float) = Unit

    override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
        AppLogger.log("onItemDragEnded $fromPosition -> $toPosition")
        val oldComponents = activity.viewModel.components.value!!
        val remaining = oldComponents.filterIndexed { index, _ -> index != fromPosition }
        val moved = oldComponents[fromPosition]
        // The item is removed first and then inserted, so toPosition is its final index: [A,B,C,D]
        // moved from 0 to 2 leaves [B,C,D], which gives [B,C,A,D].
        val newComponents = remaining.take(toPosition) + moved + remaining.drop(toPosition)
        activity.viewModel.saveComponents(newComponents)
    }
}
