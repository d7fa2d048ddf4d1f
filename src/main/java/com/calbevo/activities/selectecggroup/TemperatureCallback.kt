/*
 * Handles the temperature response for one EcgGroup, the step before respiration in that group's
 * load chain. It parses the body as JSON and takes the second value of the first "samples" entry.
 * It stores that value rounded to one decimal and then asks EcgGroup to fetch the respiration. A
 * parse error, a null body or a failed request sets the group's state to Error, and no further
 * request is made.
 */
package com.calbevo.activities.selectecggroup

import com.calbevo.dashboard.header.LoadState
import com.calbevo.ui.round

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TemperatureCallback internal constructor(private val group: EcgGroup) : Callback<Any> {
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        val body = response.body()
        if (body != null) {
            val json = body.toString()
            json?.let {
                try {
                    val jsonObject = JSONObject(it)
                    // Reads only the second element of the first entry in "samples".
                    val temperatureArray = jsonObject.getJSONArray("samples")
                    val pointArray = temperatureArray.getJSONArray(0)
                    val temperature = pointArray.getDouble(1)
                    group.temperature.value = round(temperature, 1).toString()
                    // The respiration waits for the temperature to parse. A parse failure ends
                    // the chain here.
                    EcgGroup.fetchRespiration(group)
                } catch (e: JSONException) {
                    group.temperature.value = FAILED_DATA_STRING
                    group.state.value = LoadState.Error
                }
            }
        } else {
            // A null body stops the chain without changing the temperature text.
            group.state.value = LoadState.Error
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        group.state.value = LoadState.Error
    }
}
