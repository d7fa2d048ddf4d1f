/*
 * Binds one EventItem to a click handler, so invoking it calls onItemClick with that item.
 */
package com.calbevo.activities.workout

import com.calbevo.models.EventItem

private class EventItemClickAction(
    private val onItemClick: Function1<EventItem, Unit>,
    private val item: EventItem
) : Function0<Unit> {
    override fun invoke() {
        onItemClick(item)
    }
}
