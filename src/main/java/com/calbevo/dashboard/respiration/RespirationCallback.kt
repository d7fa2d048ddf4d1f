/*
 * Handles the server reply for a respiration summary. A 200 response has its first sample value
 * parsed and passed to onSamplesLoaded. Any other status, or a failed call, falls back to
 * loadLocalData.
 */
package com.calbevo.dashboard.respiration

import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RespirationCallback(private val viewModel: RespirationViewModel) :
    Callback<Any> {
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.code() != 200) {
            viewModel.loadLocalData()
            return
        }
        response.body()?.let {
            var samples = 0
            try {
                val json = JSONObject(it.toString())
                // Takes element 1 of the first row, truncated, so [[t, 14.7]] yields 14.
                samples =
                    json.getJSONArray("samples").getJSONArray(0).getDouble(1).toInt()
            } catch (e: JSONException) {
                // a malformed payload is reported as no data
            }
            viewModel.onSamplesLoaded(samples)
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        viewModel.loadLocalData()
    }

}
