/*
 * Response wrapper holding a server message and the nullable list of EventItem entries.
 */
package com.calbevo.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class EventsResponse {
    @SerializedName("message")
    var message: String? = null
    @SerializedName("events")
    var events: ArrayList<EventItem>? = null
}
