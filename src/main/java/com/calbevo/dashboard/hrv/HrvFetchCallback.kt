/*
 * Handles the reply to a historic HRV request: on HTTP 200 the first sample's value goes to
 * viewModel.onHistoricHrv, while any other status or a network failure calls viewModel.startLoad.
 */
package com.calbevo.dashboard.hrv

import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.calbevo.log.AppLogger

class HrvFetchCallback(
    private val viewModel: HrvViewModel
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.code() != 200) {
            viewModel.startLoad()
            return
        }

        // A null body on 200 calls neither method.
        response.body()?.toString()?.let { body ->
            // First sample value of the response, 0 when it cannot be parsed
            val value = try {
                // Takes samples[0][1] and truncates it, so [[t, 58.7]] gives 58.
                JSONObject(body).getJSONArray("samples").getJSONArray(0).getDouble(1).toInt()
            } catch (e: JSONException) {
                0
            }
            AppLogger.log("Hrv: $value")
            viewModel.onHistoricHrv(value)
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        viewModel.startLoad()
    }

}
