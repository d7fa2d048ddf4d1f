package com.calbevo.dashboard.measurements

import com.calbevo.upload.ApiClientProvider
import com.calbevo.dashboard.header.LoadState
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Second step of the chain. Keeps the first sample as a Float, so its fraction survives, unlike
 * the other steps.
 */
class TemperatureFetchCallback(
    private val service: DailySummaryViewModel,
    private val sessionId: String,
    private val startDate: String,
    private val endDate: String
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.code() != 200) {
            service.launchLoad()
            return
        }

        // The summary request is made only when a body is present, so a null body stops the chain.
        response.body()?.toString()?.let { body ->
            val value = try {
                JSONObject(body).getJSONArray("samples").getJSONArray(0).getDouble(1).toFloat()
            } catch (e: JSONException) {
                0f
            }
            service.averageRate = value
            ApiClientProvider.api.getRespirationSessions(sessionId, startDate, endDate)
                .enqueue(MeasurementsSummaryCallback(service))
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        // Same failure handling as the other steps: DataLoaded for a connected today, otherwise
        // Error, then launchLoad.
        if (service.isToday && service.isConnected.value == true) {
            service.state.value = LoadState.DataLoaded
        } else {
            service.state.value = LoadState.Error
        }
        service.launchLoad()
    }

}
