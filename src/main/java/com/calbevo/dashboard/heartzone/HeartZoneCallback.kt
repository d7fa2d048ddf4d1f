package com.calbevo.dashboard.heartzone

import com.calbevo.network.responses.ResponseContainer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HeartZoneCallback(private val viewModel: HeartZoneViewModel) : Callback<ResponseContainer> {

    /**
     * A non-2xx status and a transport failure both put the component into the connection-error
     * state.
     */
    override fun onResponse(call: Call<ResponseContainer>, response: Response<ResponseContainer>) {
        if (response.isSuccessful) {
            viewModel.onZonesLoaded(response.body())
        } else {
            viewModel.reportConnectionError()
        }
    }

    override fun onFailure(call: Call<ResponseContainer>, t: Throwable) {
        viewModel.reportConnectionError()
    }
}
