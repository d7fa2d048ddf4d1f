/*
 * Enumerates examination kinds, each with a time value and the type string that
 * EventItem.getStrType matches.
 */
package com.calbevo.models

import androidx.annotation.Keep

@Keep
enum class ExaminationType(val examinationTime: Int) {
    Short(15 * 60),
    Night(0);

    val value: String
        get() = when (this) {
            Short -> "covid-19-trial/short"
            Night -> "covid-19-trial/night"
        }
}
