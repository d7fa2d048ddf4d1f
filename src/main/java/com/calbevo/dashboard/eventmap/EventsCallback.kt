/*
 * Receives the Retrofit events response and, when it has a body, passes its events and the stored
 * time window to parseTrainingList on a new coroutine, which later hands the built list to
 * onResult. A failed call or an empty body never reaches onResult.
 */
package com.calbevo.dashboard.eventmap

import com.calbevo.models.EventsResponse
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventsCallback internal constructor(
    private val controller: EventMapController,
    private val fromTime: Long?,
    private val toTime: Long?,
    private val onResult: (ArrayList<WorkoutItem>) -> Unit
) : Callback<EventsResponse> {
    override fun onResponse(call: Call<EventsResponse>, response: Response<EventsResponse>) {
        val eventsResponse = response.body()
        if (eventsResponse != null) {
            // Both bounds must be set once a body arrives; a null bound throws here.
            val fromMillis = this.fromTime!!
            val toMillis = this.toTime!!
            val events = eventsResponse.events
            GlobalScope.launch {
                parseTrainingList(
                    events,
                    fromMillis,
                    toMillis,
                    this@EventsCallback.controller,
                    this@EventsCallback.onResult
                )
            }
        }
    }

    override fun onFailure(call: Call<EventsResponse>, t: Throwable) {
    }
}
