/*
 * Ends the measurement request chain: it stores the respiration-rate sample, then publishes the
 * heart rate and temperature stored by the earlier callbacks along with it, marks the data loaded
 * and sets isSyncing.
 */
package com.calbevo.dashboard.measurements

import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.calbevo.dashboard.header.LoadState

class MeasurementsSummaryCallback(
    private val viewModel: DailySummaryViewModel
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        // A non-200 reply calls launchLoad without touching state.
        if (response.code() != 200) {
            viewModel.launchLoad()
            return
        }

        // A null body on 200 publishes nothing and leaves state unchanged.
        response.body()?.toString()?.let { body ->
            val value = try {
                // A malformed body yields 0, and it is still published as respirationRate.
                JSONObject(body).getJSONArray("samples").getJSONArray(0).getDouble(1).toInt()
            } catch (e: JSONException) {
                0
            }
            viewModel.fetchedRespirationRate = value
            // Publish the values collected by the whole request chain
            viewModel.heartRate.value = viewModel.fetchedHeartRate
            viewModel.temperature.value = viewModel.fetchedTemperature
            viewModel.respirationRate.value = viewModel.fetchedRespirationRate
            viewModel.state.value = LoadState.DataLoaded
            viewModel.isSyncing.value = true
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        // A null isConnected counts as not connected; either way launchLoad is called after the
        // state is set.
        if (viewModel.isToday && viewModel.isConnected.value == true) {
            viewModel.state.value = LoadState.DataLoaded
        } else {
            viewModel.state.value = LoadState.Error
        }
        viewModel.launchLoad()
    }

}
