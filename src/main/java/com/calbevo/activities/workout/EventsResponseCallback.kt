/*
 * Ends a workout events request: either outcome clears the view model's loading flag, and a
 * successful body is searched for the event to pass to showEvent.
 */
package com.calbevo.activities.workout

import com.calbevo.models.EventsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date

class EventsResponseCallback(private val viewModel: WorkoutViewModel, private val date: Date?) : Callback<EventsResponse> {
    override fun onFailure(call: Call<EventsResponse>, t: Throwable) {
        viewModel.isLoading.value = false
    }

    override fun onResponse(call: Call<EventsResponse>, response: Response<EventsResponse>) {
        viewModel.isLoading.value = false
        val eventsResponse: EventsResponse? = response.body()

        // Show the first event whose start matches the requested date
        eventsResponse?.events?.forEach { event ->
            val eventDate = event.startDate.time

            // Start times must match to the millisecond; a null date, body or events list shows
            // nothing.
            if (date?.time == eventDate) {
                viewModel.showEvent(event)
                return
            }
        }
    }
}
