package com.calbevo.database

import com.calbevo.log.CompressionUtils
import com.calbevo.network.models.TemperatureSession
import com.google.gson.Gson
import org.json.JSONArray
import java.sql.Timestamp

/**
 * Holds one session's upload payloads. Every setter returns this, so calls chain in any order, and
 * a later call replaces an earlier value.
 */
class SessionUploadBuilder {
    var startTime: String? = null
        private set
    var endTime: String? = null
        private set
    var accelerometerBytes: ByteArray? = null
        private set
    var ecgBytes: ByteArray? = null
        private set
    var heartRateJson: String? = null
        private set
    var respirationJson: String? = null
        private set
    var temperatureJson: String? = null
        private set
    var hrvJson: String? = null
        private set
    var tagsJson: String? = null
        private set
    var accelerationJson: String? = null
        private set
    var intervalsJson: String? = null
        private set
    var stepsJson: String? = null
        private set
    var motionJson: String? = null
        private set
    var qualityJson: String? = null
        private set
    var caloriesJson: String? = null
        private set
    var spo2Json: String? = null
        private set
    var environmentJson: String? = null
        private set

    fun setAccelerationJson(ss: ShortArray): SessionUploadBuilder {
        // Gson writes the array as a plain JSON number list, e.g. [1,-2,3].
        accelerationJson = Gson().toJson(ss)
        return this
    }

    fun setEcgBytes(fs: FloatArray, i: Int, i1: Int): SessionUploadBuilder {
        ecgBytes = CompressionUtils.compress(fs, i, i1)
        return this
    }

    fun setHrvJson(values: IntArray): SessionUploadBuilder {
        hrvJson = Gson().toJson(values)
        return this
    }

    fun setEnvironmentJson(fs: FloatArray): SessionUploadBuilder {
        environmentJson = Gson().toJson(fs)
        return this
    }

    fun setCaloriesJson(values: IntArray): SessionUploadBuilder {
        caloriesJson = Gson().toJson(values)
        return this
    }

    fun setRespirationJson(values: IntArray): SessionUploadBuilder {
        respirationJson = Gson().toJson(values)
        return this
    }

    /**
     * A null timestamp leaves any earlier start time in place rather than clearing it.
     */
    fun setStartTime(timestamp: Timestamp?): SessionUploadBuilder {
        if (timestamp != null) {
            startTime = timestamp.toString()
        }
        return this
    }

    fun setIntervalsJson(values: IntArray): SessionUploadBuilder {
        intervalsJson = Gson().toJson(values)
        return this
    }

    /**
     * A null list keeps the previous value; an empty list gives "[]".
     */
    fun setTemperatureJson(list: List<TemperatureSession>?): SessionUploadBuilder {
        if (list != null) {
            temperatureJson = Gson().toJson(list)
        }
        return this
    }

    // Sum of the payload sizes; the timestamps and the environment data are not counted
    fun estimateSize(): Long {
        // Byte arrays count bytes while JSON strings count UTF-16 chars, so the total is only an
        // estimate. For example, 100 compressed bytes plus "[1,2]" gives 105. The Long start keeps
        // large sums from overflowing Int.
        var l = (accelerometerBytes?.size ?: 0).toLong()
        l += ecgBytes?.size ?: 0
        l += heartRateJson?.length ?: 0
        l += respirationJson?.length ?: 0
        l += temperatureJson?.length ?: 0
        l += hrvJson?.length ?: 0
        l += tagsJson?.length ?: 0
        l += accelerationJson?.length ?: 0
        l += intervalsJson?.length ?: 0
        l += stepsJson?.length ?: 0
        l += motionJson?.length ?: 0
        l += qualityJson?.length ?: 0
        l += caloriesJson?.length ?: 0
        l += spo2Json?.length ?: 0
        return l
    }

    fun setQualityJson(fs: FloatArray): SessionUploadBuilder {
        qualityJson = Gson().toJson(fs)
        return this
    }

    /**
     * JSONArray escapes each tag. A null list keeps the prior value, and an empty one gives "[]".
     */
    fun setTagsJson(list: List<String>?): SessionUploadBuilder {
        if (list != null) {
            val array = JSONArray()
            for (s in list) {
                array.put(s)
            }
            tagsJson = array.toString()
        }
        return this
    }

    fun setStepsJson(values: IntArray): SessionUploadBuilder {
        stepsJson = Gson().toJson(values)
        return this
    }

    fun setHeartRateJson(values: IntArray): SessionUploadBuilder {
        heartRateJson = Gson().toJson(values)
        return this
    }

    /**
     * A null timestamp leaves any earlier end time in place rather than clearing it.
     */
    fun setEndTime(timestamp: Timestamp?): SessionUploadBuilder {
        if (timestamp != null) {
            endTime = timestamp.toString()
        }
        return this
    }

    fun setSpo2Json(values: IntArray): SessionUploadBuilder {
        spo2Json = Gson().toJson(values)
        return this
    }

    /**
     * The two Int arguments go unchanged to CompressionUtils.compress, as in setEcgBytes.
     */
    fun setAccelerometerBytes(fs: FloatArray, i: Int, i1: Int): SessionUploadBuilder {
        accelerometerBytes = CompressionUtils.compress(fs, i, i1)
        return this
    }

    fun setMotionJson(fs: FloatArray): SessionUploadBuilder {
        motionJson = Gson().toJson(fs)
        return this
    }

}
