/*
 * Holds the selected day range, a choice of time format and the state flows a screen observes.
 * setDayRange must be called before reloadTrainings, which otherwise returns without sending a
 * request. A reload requests user events and passes the day bounds to EventsCallback. Its result
 * handler tears down each old item's map before publishing the new list through trainings.
 * clearCallback sets mapCallback to null.
 */
package com.calbevo.dashboard.eventmap

import android.location.Location
import com.calbevo.dashboard.header.LoadState
import com.google.android.gms.maps.MapView
import com.calbevo.models.EventItem
import com.calbevo.upload.ApiClientProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow

class EventMapController(mapCallback: ((EventItem, List<Location>) -> MapView?)?) {

    internal var mapCallback = mapCallback
        private set

    private var dayStart: Date? = null
    private var dayEnd: Date? = null

    private val format12h = SimpleDateFormat("hh:mm a", Locale.US)
    private val format24h = SimpleDateFormat("HH:mm", Locale.US)

    internal var activeFormat = format24h
        private set

    val loadState = MutableStateFlow(LoadState.None)
    val trainings = MutableStateFlow(arrayListOf<WorkoutItem>())

    fun reloadTrainings() {
        val start = dayStart?.time ?: return
        val end = dayEnd?.time ?: return

        ApiClientProvider.api
            .getUserEvents()
            .enqueue(EventsCallback(this, start, end) { loadedTrainings ->
                // Replace the list and release the old maps.
                run {
                    // The lock is taken on the current list object. Each old map is paused,
                    // stopped and destroyed in that order and then cleared, all before the new
                    // list is assigned.
                    synchronized(trainings.value) {
                        trainings.value.forEach {
                            it.map?.onPause()
                            it.map?.onStop()
                            it.map?.onDestroy()
                            it.clearMap(it.map)
                        }
                        trainings.value = loadedTrainings
                    }
                }
            })
    }

    fun clearCallback() {
        mapCallback = null
    }

    fun setDayRange(day: Date) {
        val startCal = Calendar.getInstance()
        startCal.time = day
        // Start is 00:00:00 and end is 23:59:59 of the same day in the default time zone.
        // Milliseconds are kept from day, so 10:15:30.250 gives a start of 00:00:00.250.
        startCal.set(Calendar.HOUR_OF_DAY, 0)
        startCal.set(Calendar.MINUTE, 0)
        startCal.set(Calendar.SECOND, 0)

        val endCal = Calendar.getInstance()
        endCal.time = day
        endCal.set(Calendar.HOUR_OF_DAY, 23)
        endCal.set(Calendar.MINUTE, 59)
        endCal.set(Calendar.SECOND, 59)

        dayStart = startCal.time
        dayEnd = endCal.time
    }

    fun setUse24HourFormat(use24Hour: Boolean) {
        // Both formatters use Locale.US, so AM/PM markers stay in English whatever the device
        // locale is.
        activeFormat = if (use24Hour) format24h else format12h
    }
}
