/*
 * Turns a Retrofit reply to the stop-workout upload into a Boolean: true when any HTTP response
 * arrives, including error statuses, and false on a network or conversion failure.
 */
package com.calbevo.managers

import com.calbevo.models.MessageRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StopWorkoutCallback(private val callback: ((Boolean) -> Unit)?) : Callback<MessageRequest> {
    override fun onResponse(call: Call<MessageRequest>, response: Response<MessageRequest>) {
        callback?.invoke(true)
    }

    override fun onFailure(call: Call<MessageRequest>, t: Throwable) {
        callback?.invoke(false)
    }
}
