/*
 * Collects one recording session's data for upload, turning each raw array or list into JSON text
 * or compressed bytes at the moment it is set. Fields can be written only through the matching set
 * method, and each set method returns the same builder, so calls chain in any order and a repeated
 * call overwrites the earlier value. Fields never set stay null. estimateSize then adds up the
 * stored payload lengths so a caller can judge the upload's size before sending it.
 */
package com.calbevo.database

import com.calbevo.log.CompressionUtils
import com.calbevo.network.models.TemperatureSession
import com.google.gson.Gson
import org.json.JSONArray
import java.sql.Timestamp

class SessionUploadBuilder {
    /**
     * The two times hold Timestamp.toString output in JDBC form yyyy-mm-dd hh:mm:ss.fffffffff, not
     * epoch numbers.
     */
    var startTime: String? = null
        private set
    var endTime: String? = null
        private set
    /**
     * Holds the byte result of CompressionUtils.compress; this and compressedRespiration are the
     * only binary fields.
     */
    var compressedEcg: ByteArray? = null
        private set
    var compressedRespiration: ByteArray? = null
        private set
    /**
     * The remaining fields hold JSON array text, for example Gson renders intArrayOf(70, 72) as
     * [70,72].
     */
    var heartRateJson: String? = null
        private set
    var oxygenSaturationJson: String? = null
        private set
    var temperatureJson: String? = null
        private set
    var respirationRateJson: String? = null
        private set
    var activitiesJson: String? = null
        private set
    var pressureJson: String? = null
        private set
    var stepCountJson: String? = null
        private set
    var bodyPositionsJson: String? = null
        private set
    var orientationJson: String? = null
        private set
    var accelerometerJson: String? = null
        private set
    var soundVolumeJson: String? = null
        private set
    var heartRateVariabilityJson: String? = null
        private set
    var soundFeaturesJson: String? = null
        private set

    /**
     * A ShortArray also becomes a plain JSON number array, so shortArrayOf(3, -1) is stored as
     * [3,-1].
     */
    fun setPressureJson(values: ShortArray): SessionUploadBuilder {
        pressureJson = Gson().toJson(values)
        return this
    }

    /**
     * The builder only stores the bytes that come back; the meaning of the bounds is left to
     * CompressionUtils.compress.
     */
    fun setCompressedRespiration(values: FloatArray, start: Int, end: Int): SessionUploadBuilder {
        compressedRespiration = CompressionUtils.compress(values, start, end)
        return this
    }

    fun setRespirationRateJson(values: IntArray): SessionUploadBuilder {
        respirationRateJson = Gson().toJson(values)
        return this
    }

    fun setSoundFeaturesJson(values: FloatArray): SessionUploadBuilder {
        soundFeaturesJson = Gson().toJson(values)
        return this
    }

    fun setSoundVolumeJson(values: IntArray): SessionUploadBuilder {
        soundVolumeJson = Gson().toJson(values)
        return this
    }

    fun setOxygenSaturationJson(values: IntArray): SessionUploadBuilder {
        oxygenSaturationJson = Gson().toJson(values)
        return this
    }

    /**
     * A null timestamp is ignored rather than clearing the field, so an earlier start time
     * survives; two non-null calls keep the last one.
     */
    fun setStartTime(timestamp: Timestamp?): SessionUploadBuilder {
        if (timestamp != null) {
            startTime = timestamp.toString()
        }
        return this
    }

    fun setStepCountJson(values: IntArray): SessionUploadBuilder {
        stepCountJson = Gson().toJson(values)
        return this
    }

    /**
     * A null list leaves temperatureJson untouched, while an empty list still writes [], which
     * estimateSize counts as 2.
     */
    fun setTemperatureJson(list: List<TemperatureSession>?): SessionUploadBuilder {
        if (list != null) {
            temperatureJson = Gson().toJson(list)
        }
        return this
    }

    // Sum of the payload sizes; the timestamps and the sound features are not counted
    fun estimateSize(): Long {
        // Byte-array sizes and string lengths are added as one count, and string length counts
        // chars, not encoded bytes. For example, 120 ECG bytes plus heartRateJson [70,72] gives
        // 127, and null fields add 0. The sum is kept in a Long, so adding many Int sizes cannot
        // overflow.
        var l = (compressedEcg?.size ?: 0).toLong()
        l += compressedRespiration?.size ?: 0
        l += heartRateJson?.length ?: 0
        l += oxygenSaturationJson?.length ?: 0
        l += temperatureJson?.length ?: 0
        l += respirationRateJson?.length ?: 0
        l += activitiesJson?.length ?: 0
        l += pressureJson?.length ?: 0
        l += stepCountJson?.length ?: 0
        l += bodyPositionsJson?.length ?: 0
        l += orientationJson?.length ?: 0
        l += accelerometerJson?.length ?: 0
        l += soundVolumeJson?.length ?: 0
        l += heartRateVariabilityJson?.length ?: 0
        return l
    }

    fun setAccelerometerJson(values: FloatArray): SessionUploadBuilder {
        accelerometerJson = Gson().toJson(values)
        return this
    }

    /**
     * This uses org.json's JSONArray rather than Gson, and each string becomes one quoted element,
     * so listOf("walk", "run") gives ["walk","run"]. A null list is ignored and an empty one
     * stores [].
     */
    fun setActivitiesJson(list: List<String>?): SessionUploadBuilder {
        if (list != null) {
            val array = JSONArray()
            for (s in list) {
                array.put(s)
            }
            activitiesJson = array.toString()
        }
        return this
    }

    fun setBodyPositionsJson(values: IntArray): SessionUploadBuilder {
        bodyPositionsJson = Gson().toJson(values)
        return this
    }

    fun setHeartRateJson(values: IntArray): SessionUploadBuilder {
        heartRateJson = Gson().toJson(values)
        return this
    }

    /**
     * Same rule as setStartTime: a null timestamp keeps the endTime already stored.
     */
    fun setEndTime(timestamp: Timestamp?): SessionUploadBuilder {
        if (timestamp != null) {
            endTime = timestamp.toString()
        }
        return this
    }

    fun setHeartRateVariabilityJson(values: IntArray): SessionUploadBuilder {
        heartRateVariabilityJson = Gson().toJson(values)
        return this
    }

    /**
     * The two Int arguments go unchanged to CompressionUtils.compress, as in setCompressedRespiration.
     */
    fun setCompressedEcg(values: FloatArray, start: Int, end: Int): SessionUploadBuilder {
        compressedEcg = CompressionUtils.compress(values, start, end)
        return this
    }

    fun setOrientationJson(values: FloatArray): SessionUploadBuilder {
        orientationJson = Gson().toJson(values)
        return this
    }

}
