/*
 * Plain mutable container for one session's recordings, with every field nullable and null by
 * default; @Keep stops code shrinking from renaming or removing the fields, so reflection-based
 * serialization sees them.
 */
package com.calbevo.network.models

import androidx.annotation.Keep
import com.calbevo.models.SoundFeatures

@Keep
class EncodableSession {
    var startDate: String? = null
    var endDate: String? = null

    var activities: List<String>? = null

    var ecg: String? = null
    var pressure: String? = null
    var respiration: String? = null
    var accelerometer: String? = null
    var orientation: String? = null

    var respirationRate: IntArray? = null
    var spo2: IntArray? = null
    var pulse: IntArray? = null
    var hrv: IntArray? = null
    var bodyPosition: IntArray? = null
    var steps: IntArray? = null

    var temperature: FloatArray? = null
    var soundVolume: IntArray? = null
    var sound: SoundFeatures? = null
}
