/*
 * Handles the heart-rate step of the request chain: on HTTP 200 it stores samples[0][1] in
 * fetchedHeartRate and enqueues the temperature request with the same startTime, endTime and
 * granularity, whose callback in turn requests respiration rate before anything is published.
 */
package com.calbevo.dashboard.measurements

import com.calbevo.upload.ApiClientProvider
import com.calbevo.dashboard.header.LoadState
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SessionFetchCallback(
    private val viewModel: DailySummaryViewModel,
    private val startTime: String,
    private val endTime: String,
    private val granularity: String
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.code() != 200) {
            viewModel.launchLoad()
            return
        }

        response.body()?.toString()?.let { body ->
            val value = try {
                // Truncates the value, so 72.9 gives 72; malformed JSON or an empty samples array
                // gives 0.
                JSONObject(body).getJSONArray("samples").getJSONArray(0).getDouble(1).toInt()
            } catch (e: JSONException) {
                0
            }
            viewModel.fetchedHeartRate = value

            // Next request in the chain
            ApiClientProvider.api.getTemperatureSessions(startTime, endTime, granularity)
                .enqueue(TemperatureFetchCallback(viewModel, startTime, endTime, granularity))
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        // Today with a live connection counts as loaded; any other failure sets Error.
        if (viewModel.isToday && viewModel.isConnected.value == true) {
            viewModel.state.value = LoadState.DataLoaded
        } else {
            viewModel.state.value = LoadState.Error
        }
        viewModel.launchLoad()
    }

}
