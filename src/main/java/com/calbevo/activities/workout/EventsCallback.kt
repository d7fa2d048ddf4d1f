/*
 * Takes a Retrofit events response, keeps the events whose type WorkoutType.fromType can map,
 * sorts them by start time and posts the list to the view model.
 */
package com.calbevo.activities.workout

import com.calbevo.models.EventItem
import com.calbevo.models.EventsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventsCallback(
    private val viewModel: WorkoutViewModel
) : Callback<EventsResponse> {
    override fun onResponse(call: Call<EventsResponse>, response: Response<EventsResponse>) {
        val eventsMeta = response.body() ?: return
        // A null body or a null events list returns early, as onFailure does, so viewModel.events
        // keeps its previous value.
        val events = eventsMeta.events?.filter { WorkoutType.fromType(it.type) != null } ?: return

        val workoutEvents = ArrayList<EventItem>(events)

        if (workoutEvents.size > 1) {
            workoutEvents.sortBy { it.startDate.time }
        }

        viewModel.events.value = workoutEvents
    }

    override fun onFailure(call: Call<EventsResponse>, t: Throwable) {}
}
