/*
 * Event record serialized by Gson under the given JSON keys; signal defaults to a fixed value, and
 * description can change after construction.
 */
package com.calbevo.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class UserEvents(
    @SerializedName("startDate")
    val startDate: String,

    @SerializedName("endDate")
    val endDate: String,

    @SerializedName("type")
    val type: String,

    @SerializedName("description")
    var description: String,

    @SerializedName("signal")
    val signal: String = "signals_cross_cut"
)
