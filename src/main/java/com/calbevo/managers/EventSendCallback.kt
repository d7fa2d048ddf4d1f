/*
 * Retrofit callback for sending one user event, identified by its timestamp. Only an HTTP 200
 * removes that event from the repository; any other code or a transport failure leaves it stored.
 * In every case onDone runs once the call settles, so the caller can move on.
 */
package com.calbevo.managers

import com.calbevo.log.AppLogger
import com.calbevo.models.MessageRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventSendCallback internal constructor(
    private val time: Long,
    private val repository: UserEventRepository,
    private val onDone: () -> Unit
) :
    Callback<MessageRequest> {
    override fun onResponse(
        call: Call<MessageRequest>,
        response: Response<MessageRequest>
    ) {
        AppLogger.log("User event sent($time) with response code: ${response.code()}")
        if (response.code() == 200) {
            repository.removeEvent(time)
        }
        onDone()
    }

    override fun onFailure(call: Call<MessageRequest>, t: Throwable) {
        AppLogger.error("Failed to send user event($time)", t)
        onDone()
    }
}
