/*
 * Nullable calories burn rate holder, kept by @Keep from shrinking.
 */
package com.calbevo.network.responses

import androidx.annotation.Keep

@Keep
class CaloriesResponse {
    var caloriesBurnRate: Double? = null
}
