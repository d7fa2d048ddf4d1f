/*
 * Keeps a queue of event timestamps in the default SharedPreferences, stored as a JSON array of
 * longs, and uploads them one request at a time. recordEvent stores the current time and starts a
 * send pass if none is running; resume starts a pass over what is stored. sendNextEvent walks a
 * snapshot of the list and chains each request from the completion lambda given to
 * EventSendCallback. initialize must run before anything else, because preferences is lateinit.
 */
package com.calbevo.managers

import com.calbevo.covid19.main.toRequestString
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.calbevo.models.UserEvents
import com.calbevo.upload.ApiClientProvider
import com.google.gson.Gson
import java.util.Date

object UserEventRepository {
    private const val USER_EVENTS_KEY = "USER_EVENTS_KEY"

    private lateinit var preferences: SharedPreferences

    // True while the stored events are being sent one after another
    private var sending = false

    fun initialize(context: Context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun resume() {
        // A pass already in progress keeps going; a second chain would send the same events twice.
        if (sending) return
        sending = true

        val events = loadEvents()
        sendNextEvent(events)
    }

    fun recordEvent() {
        val time = System.currentTimeMillis()
        saveEvents(loadEvents() + time)

        // If a pass is running, the new time is only stored; the running pass's snapshot does not
        // include it, so it waits for a later resume or recordEvent.
        if (!sending) {
            sending = true

            val events = loadEvents()
            sendNextEvent(events)
        }
    }

    /**
     * Filters by value, so timestamps recorded in the same millisecond are all removed together.
     */
    fun removeEvent(time: Long) {
        val events = loadEvents().filter { it != time }
        saveEvents(events)
    }

    private fun loadEvents(): List<Long> {
        val serialized = preferences.getString(USER_EVENTS_KEY, "")

        if (serialized.isNullOrEmpty()) {
            return emptyList()
        }

        return Gson().fromJson(serialized, Array<Long>::class.java).toList()
    }

    private fun saveEvents(events: List<Long>) {
        val json = Gson().toJson(events.toTypedArray())
        preferences.edit().putString(USER_EVENTS_KEY, json).apply()
    }

    // Sends the first event, then continues with the rest once the request completes
    private fun sendNextEvent(events: List<Long>) {
        if (events.isEmpty()) {
            sending = false
            return
        }

        val time = events.first()
        // Start and end are the same instant, because each event is a single point in time.
        val userEventRequest = UserEvents(
            startDate = Date(time).toRequestString(),
            endDate = Date(time).toRequestString(),
            type = "aidmed_user_notification_double_click",
            description = ""
        )

        val call = ApiClientProvider.api.postUserEvent(userEventRequest)

        // The next send starts only after this request's callback completes, using the original
        // snapshot minus its head rather than a reload.
        call.enqueue(EventSendCallback(time, this) {
            sendNextEvent(events.drop(1))
        })
    }
}
