package com.calbevo.dashboard.measurements

import com.calbevo.upload.ApiClientProvider
import com.calbevo.dashboard.header.LoadState
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * First of three chained requests: session samples, then temperatures, then summary. Each step
 * stores its value on the view model.
 */
class SessionFetchCallback(
    private val service: DailySummaryViewModel,
    private val sessionId: String,
    private val startDate: String,
    private val endDate: String
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        // A non-200 status reruns launchLoad without changing state. A null body ends the chain
        // silently.
        if (response.code() != 200) {
            service.launchLoad()
            return
        }

        response.body()?.toString()?.let { body ->
            val value = try {
                JSONObject(body).getJSONArray("samples").getJSONArray(0).getDouble(1).toInt()
            } catch (e: JSONException) {
                0
            }
            service.sampleCount = value

            // Next request in the chain
            ApiClientProvider.api.getTemperatureSessions(sessionId, startDate, endDate)
                .enqueue(TemperatureFetchCallback(service, sessionId, startDate, endDate))
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        // Today with a connected device still shows DataLoaded. Otherwise Error. launchLoad runs
        // either way.
        if (service.isToday && service.isConnected.value == true) {
            service.state.value = LoadState.DataLoaded
        } else {
            service.state.value = LoadState.Error
        }
        service.launchLoad()
    }

}
