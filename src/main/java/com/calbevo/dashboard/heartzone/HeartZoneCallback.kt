/*
 * Passes the outcome of the heart rate zones request to HeartZoneViewModel: a success hands over
 * its body, which may be null, and every other outcome reports a connection error.
 */
package com.calbevo.dashboard.heartzone

import com.calbevo.network.responses.HeartRateZonesResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HeartZoneCallback(private val viewModel: HeartZoneViewModel) : Callback<HeartRateZonesResponse> {

    override fun onResponse(call: Call<HeartRateZonesResponse>, response: Response<HeartRateZonesResponse>) {
        if (response.isSuccessful) {
            viewModel.onZonesLoaded(response.body())
        } else {
            // A non-2xx status takes the same path as a network failure, so the view model cannot
            // tell the two apart.
            viewModel.reportConnectionError()
        }
    }

    override fun onFailure(call: Call<HeartRateZonesResponse>, t: Throwable) {
        viewModel.reportConnectionError()
    }
}
