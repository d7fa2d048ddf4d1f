/*
 * Turns raw events into workout items, keeping each event inside the time window whose type is
 * recognised. Its locations are loaded on the IO dispatcher, then the item is built and added on
 * the main dispatcher, where the controller's format and map callback are read. The finished list
 * is sorted newest first, and onResult always runs on the main dispatcher, even with an empty
 * list.
 */
package com.calbevo.dashboard.eventmap

import com.calbevo.activities.workout.WorkoutType
import com.calbevo.log.MapUtils
import com.calbevo.models.EventItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun parseTrainingList(
    events: List<EventItem>?,
    fromMillis: Long,
    toMillis: Long,
    controller: EventMapController,
    onResult: (ArrayList<WorkoutItem>) -> Unit
) {
    val trainingList = ArrayList<WorkoutItem>()
    if (!events.isNullOrEmpty()) {
        for (it in events) {
            val time = it.startDate.time
            // Bounds are inclusive: an event starting exactly at fromMillis or toMillis is kept.
            if (fromMillis > time || time > toMillis) continue

            // Events for which fromType gives null are skipped.
            val type = WorkoutType.fromType(it.type) ?: continue

            val locations = withContext(Dispatchers.IO) {
                if (type.isMapShown) {
                    MapUtils.loadLocations(
                        it.startDate.time,
                        it.endDate.time
                    )
                } else {
                    emptyList()
                }
            }

            withContext(Dispatchers.Main) {
                trainingList.add(
                    WorkoutItem(
                        event = it,
                        type = type,
                        duration = it.durationInSeconds.toInt(),
                        // Rough estimate: 9.81 per minute of activity
                        calories = (it.durationInSeconds.toInt() / 60f * 9.81).toInt(),
                        time = controller.activeFormat.format(it.startDate),
                        startMillis = it.startDate.time,
                        endMillis = it.endDate.time,
                        locations = locations,
                        map = if (locations.size > 1) {
                            // A map is only requested when there are at least two locations; with
                            // one or none, map stays null.
                            controller.mapCallback?.invoke(
                                it,
                                locations
                            )
                        } else {
                            null
                        }
                    )
                )
            }
        }

        if (trainingList.size > 1) {
            trainingList.sortWith(StartDateComparator())
        }
    }

    withContext(Dispatchers.Main) {
        onResult(trainingList)
    }
}
