/*
 * Holds the ECG group screen's data: a date range set by setRange, a screen-level load state and
 * the list of groups. loadGroups sends one request for the range. Its callback builds an EcgGroup
 * per entry, publishes the list and the state, and then starts each group's own load, which fills
 * that group's figures independently.
 */
package com.calbevo.activities.selectecggroup

import com.calbevo.dashboard.componentlist.ui.GroupLoadState
import com.calbevo.upload.ApiClientProvider
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The ECG groups (recordings) of a date range from the server, each then loading its own figures.
 * Dates are the server's "yyyy-MM-dd'T'HH:mm:ss" strings.
 */
class SelectEcgGroupViewModel {
    val state = MutableStateFlow(GroupLoadState.Idle)
    val groups = MutableStateFlow<List<EcgGroup>>(emptyList())

    private var from: String? = null
    private var to: String? = null

    /**
     * Only stores the bounds; nothing is fetched until loadGroups is called.
     */
    fun setRange(from: String, to: String) {
        this.from = from
        this.to = to
    }

    fun loadGroups() {
        // Returns without a request or a state change if either bound is unset.
        val from = from ?: return
        val to = to ?: return
        state.value = GroupLoadState.Fetching
        ApiClientProvider.api.getEcgGroup(from, to).enqueue(GroupsCallback())
    }

    private inner class GroupsCallback : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            val body = response.body()
            if (body == null) {
                state.value = GroupLoadState.Error
                return
            }
            // {"groups": [{"startDate": ..., "endDate": ..., ...}, ...]}
            val list = Gson().toJsonTree(body).asJsonObject.getAsJsonArray("groups")
                ?.map { EcgGroup(it.asJsonObject.get("startDate").asString, it.asJsonObject.get("endDate").asString) }
                ?: emptyList()
            // groups is set before state, so when state turns Success the view already finds the
            // new list.
            groups.value = list
            // A range without recordings shows the same "No data" as a failure.
            state.value = if (list.isEmpty()) GroupLoadState.Error else GroupLoadState.Success
            list.forEach { it.load() }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            state.value = GroupLoadState.Error
        }
    }
}
