/*
 * Handles the heart rate response for an EcgGroup: it reads the value at index 1 of the first
 * entry in the samples array, stores it rounded, and then starts the temperature request.
 */
package com.calbevo.activities.selectecggroup

import com.calbevo.dashboard.header.LoadState

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RateCallback internal constructor(private val group: EcgGroup) : Callback<Any> {
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        val body = response.body()
        // A null body (an error status) marks the group as failed.
        if (body != null) {
            val json = body.toString()
            json?.let {
                try {
                    val jsonObject = JSONObject(it)
                    val rateArray = jsonObject.getJSONArray("samples")
                    val pointArray = rateArray.getJSONArray(0)
                    val rate = pointArray.getDouble(1)
                    // Rounds half up by the fractional part: 72.4 becomes 72 and 72.5 becomes 73.
                    val roundedRate = if (rate - rate.toInt() < 0.5) rate.toInt() else rate.toInt() + 1
                    group.rate.value = roundedRate.toString()
                } catch (e: JSONException) {
                    group.rate.value = FAILED_DATA_STRING
                    group.state.value = LoadState.Error
                }
                // The temperature is fetched even after a parse failure, so the chain continues.
                EcgGroup.fetchTemperature(group)
            }
        } else {
            group.state.value = LoadState.Error
        }
    }

    /**
     * A network failure stops the chain here, so temperature and respiration are never requested.
     */
    override fun onFailure(call: Call<Any>, t: Throwable) {
        group.state.value = LoadState.Error
    }
}
