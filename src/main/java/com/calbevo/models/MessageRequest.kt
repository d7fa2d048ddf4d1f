/*
 * Gson-mapped request model with a single nullable "message" field.
 */
package com.calbevo.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class MessageRequest {
    @SerializedName("message")
    val message: String? = null
}
