/*
 * Profile with a mutable name; isCovid19 starts false and only this class can set it.
 */
package com.calbevo.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class UserProfile(var fullName: String?) {
    @SerializedName("isCovid19")
    var isCovid19: Boolean = false
        private set
}
