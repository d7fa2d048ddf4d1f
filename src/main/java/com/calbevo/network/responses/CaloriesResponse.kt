package com.calbevo.network.responses

import androidx.annotation.Keep

@Keep
internal class CaloriesResponse {
    /**
     * Stays null unless deserialization sets it.
     */
    var caloriesBurnRate: Double? = null
}
