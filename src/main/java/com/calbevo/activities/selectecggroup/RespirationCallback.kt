/*
 * Handles the respiration response for one EcgGroup, the last request in that group's load chain,
 * and writes into the group's respiration and state. The body's text is parsed as a JSON object,
 * and the value is rounded to a whole number. A JSON error, a null body or a failed request sets
 * the state to Error.
 */
package com.calbevo.activities.selectecggroup

import com.calbevo.dashboard.header.LoadState

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RespirationCallback internal constructor(private val group: EcgGroup) : Callback<Any> {
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        val body = response.body()
        if (body != null) {
            val json = body.toString()
            json?.let {
                try {
                    val jsonObject = JSONObject(it)
                    // Reads only the second element of the first entry in "samples".
                    val respirationArray = jsonObject.getJSONArray("samples")
                    val pointArray = respirationArray.getJSONArray(0)
                    // An empty "samples" array, or a first entry with fewer than two values, makes
                    // org.json throw JSONException, which the catch turns into FAILED_DATA_STRING.
                    val respiration = pointArray.getDouble(1)
                    // Same half-up rounding as the rate, e.g. 3.5 gives 4.
                    val roundedRespiration = if (respiration - respiration.toInt() < 0.5) respiration.toInt() else respiration.toInt() + 1
                    group.respiration.value = roundedRespiration.toString()
                    // Respiration is the last step of the chain, and the only place the state
                    // becomes DataLoaded.
                    group.state.value = LoadState.DataLoaded
                } catch (e: JSONException) {
                    group.respiration.value = FAILED_DATA_STRING
                    group.state.value = LoadState.Error
                }
            }
        } else {
            // A null body leaves respiration as it was.
            group.state.value = LoadState.Error
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        // Marks the group as failed when the request itself does not complete.
        group.state.value = LoadState.Error
    }
}
