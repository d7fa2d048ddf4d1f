/*
 * Feeds a drag-and-drop list in which each row shows a component's title and an enabled checkbox.
 * Items are pairs of a Long id and a ComponentModel. The library uses the Long as the stable
 * identity of a row while it is dragged. Ticking a checkbox first calls onCheckedChanged with the
 * row position and then changes that model's enabled flag in place.
 */
package com.calbevo.dashboard.component_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.aidmed.R
import com.woxthebox.draglistview.DragItemAdapter

class ComponentListAdapter(list: List<Pair<Long, ComponentModel>>, val onCheckedChanged: (Int, Boolean) -> Unit) :
    DragItemAdapter<Pair<Long, ComponentModel>, ComponentListAdapter.ComponentViewHolder>() {

    init {
        // The adapter keeps the list it is given as its item list.
        itemList = list
    }

    override fun onBindViewHolder(holder: ComponentViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val component = itemList[position].second

        holder.titleView.also {
            it.text = holder.itemView.context.getString(component.type.titleId)
        }

        holder.checkBox.also {
            // The recycled checkbox still holds the listener of the item it showed before.
            it.setOnCheckedChangeListener(null)
            it.isChecked = component.enabled
            // The callback runs before enabled is assigned, so it still sees the model's previous
            // value.
            it.setOnCheckedChangeListener { _, isChecked ->
                onCheckedChanged(position, isChecked)
                component.enabled = isChecked
            }
        }
    }

    override fun getUniqueItemId(position: Int): Long {
        // The activity builds these ids from each component's starting index, so an id stays with
        // its component after the row is moved.
        return itemList[position].first
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentViewHolder {
        return ComponentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_edit_component, parent, false))
    }

    /**
     * Dragging starts from the component_handle view inside each row.
     */
    inner class ComponentViewHolder(itemView: View) : DragItemAdapter.ViewHolder(itemView, R.id.component_handle, false) {

        /**
         * The !! throws if the inflated layout has no view with this id.
         */
        val titleView: TextView = itemView.findViewById<TextView>(R.id.text_view)!!
        val checkBox: CheckBox = itemView.findViewById<CheckBox>(R.id.component_checkbox)!!

        override fun onItemClicked(view: View?) {
            super.onItemClicked(view)

        }
    }

}
