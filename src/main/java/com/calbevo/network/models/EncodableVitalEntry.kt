/*
 * Nullable field holder for one vital-sign entry; @Keep preserves field names for reflection-based
 * serialization.
 */
package com.calbevo.network.models

import androidx.annotation.Keep

@Keep
class EncodableVitalEntry {
    var startDate: String? = null
    var endDate: String? = null

    var activity: List<String>? = null

    var temperatureSessions: List<TemperatureSession>? = null

    var ecg: String? = null
    var spo2: IntArray? = null
}
