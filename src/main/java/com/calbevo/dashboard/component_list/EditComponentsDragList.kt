/*
 * Builds a DragListView in code; init calls onFinishInflate(), which Android otherwise runs only
 * after XML inflation.
 */
package com.calbevo.dashboard.component_list

import com.woxthebox.draglistview.DragListView

class EditComponentsDragList internal constructor(
    activity: EditComponentsActivity
) : DragListView(activity) {

    init {
        onFinishInflate()
    }
}
