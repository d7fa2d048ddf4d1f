package com.calbevo.dashboard.measurements

import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.calbevo.dashboard.header.LoadState

/**
 * Last step of the chain, started only after the temperature step succeeded.
 */
class MeasurementsSummaryCallback(
    private val service: DailySummaryViewModel
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.code() != 200) {
            service.launchLoad()
            return
        }

        response.body()?.toString()?.let { body ->
            val value = try {
                // A malformed body yields 0, and it is still published as sampleRate.
                JSONObject(body).getJSONArray("samples").getJSONArray(0).getDouble(1).toInt()
            } catch (e: JSONException) {
                0
            }
            service.lastSample = value
            // Publish the values collected by the whole request chain
            service.breathCount.value = service.sampleCount
            service.breathRate.value = service.averageRate
            service.sampleRate.value = service.lastSample
            service.state.value = LoadState.DataLoaded
            service.isSyncing.value = true
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        // Today with a connected device shows DataLoaded instead of Error, and launchLoad always
        // follows.
        if (service.isToday && service.isConnected.value == true) {
            service.state.value = LoadState.DataLoaded
        } else {
            service.state.value = LoadState.Error
        }
        service.launchLoad()
    }

}
