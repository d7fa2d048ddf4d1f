/*
 * Handles the temperature step of the request chain: on HTTP 200 it stores samples[0][1] in
 * fetchedTemperature and enqueues the respiration request, whose MeasurementsSummaryCallback
 * publishes all three values; non-200 replies and failures end the chain by calling launchLoad.
 */
package com.calbevo.dashboard.measurements

import com.calbevo.upload.ApiClientProvider
import com.calbevo.dashboard.header.LoadState
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TemperatureFetchCallback(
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

        // A null body on 200 stops the chain without a further request.
        response.body()?.toString()?.let { body ->
            val value = try {
                // Kept as a Float, so 36.6 stays 36.6; malformed JSON or an empty samples array
                // gives 0f.
                JSONObject(body).getJSONArray("samples").getJSONArray(0).getDouble(1).toFloat()
            } catch (e: JSONException) {
                0f
            }
            viewModel.fetchedTemperature = value
            ApiClientProvider.api.getRespirationSessions(startTime, endTime, granularity)
                .enqueue(MeasurementsSummaryCallback(viewModel))
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        if (viewModel.isToday && viewModel.isConnected.value == true) {
            viewModel.state.value = LoadState.DataLoaded
        } else {
            viewModel.state.value = LoadState.Error
        }
        viewModel.launchLoad()
    }

}
