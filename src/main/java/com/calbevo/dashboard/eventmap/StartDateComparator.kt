/*
 * Orders workout items by their event's start time, latest first.
 */
package com.calbevo.dashboard.eventmap

class StartDateComparator : Comparator<WorkoutItem> {
    override fun compare(w1: WorkoutItem, w2: WorkoutItem): Int {
        return compareValues(w2.event.startDate.time, w1.event.startDate.time)
    }
}
