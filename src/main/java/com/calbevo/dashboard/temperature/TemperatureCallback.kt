/*
 * Turns the reply to the historic temperature request into a figure for TemperatureViewModel. A
 * nonzero parsed reading goes to updateTemperature. A zero reading, a non-200 status or a failed
 * call makes the view model average its locally stored temperatures instead.
 */
package com.calbevo.dashboard.temperature

import com.calbevo.log.AppLogger
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TemperatureCallback(private val viewModel: TemperatureViewModel) :
    Callback<Any> {
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.code() == 200) {
            val data = response.body()
            if (data != null) {
                // The body is typed Any, so its string form is what gets parsed as JSON.
                val reading = data.toString()
                var temperature = 0f
                try {
                    // Reads the second element of the first sample; without one the shown figure
                    // comes from loadLocalData.
                    temperature = JSONObject(reading).getJSONArray("samples").getJSONArray(0).getDouble(1).toFloat()
                } catch (e: JSONException) {
                    // a payload without samples keeps the temperature at 0
                }
                AppLogger.log("temperature: $temperature")
                // Zero means no reading here, so a real reading of exactly 0 also falls back to
                // the local average.
                if (temperature != 0f) viewModel.updateTemperature(temperature) else viewModel.loadLocalData()
            }
        } else {
            viewModel.loadLocalData()
        }
    }

    /**
     * Network or conversion failures take the same local fallback as a non-200 status.
     */
    override fun onFailure(call: Call<Any>, t: Throwable) {
        viewModel.loadLocalData()
    }
}
