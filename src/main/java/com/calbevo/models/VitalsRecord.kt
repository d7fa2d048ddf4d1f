/*
 * VitalsRecord holds one recorded session of sensor channels: per-channel arrays, start and end
 * timestamps, temperature sessions, activity labels, and corrupted/synced flags. It crosses
 * Android component boundaries as a Parcelable, so writeToParcel and the private parcel
 * constructor must keep the same field order. encodeToJson builds an EncodableSession and
 * serializes it with Gson, compressing and encoding the larger waveform channels through the
 * caller's Encoder. updateStatus and delete act on the VITALS table through one helper stored in
 * the companion and shared by every record, so they do nothing until setDatabase has been called.
 */
package com.calbevo.models

import com.calbevo.covid19.main.toRequestString
import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.calbevo.database.VitalsDatabaseHelper
import com.calbevo.log.AppLogger
import com.calbevo.log.CompressionUtils
import com.calbevo.log.Encoder
import com.calbevo.network.models.EncodableSession
import com.calbevo.network.models.TemperatureSession
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.sql.Timestamp
import java.util.Date
import java.util.zip.GZIPOutputStream

/**
 * The no-argument constructor leaves every channel null, both dates null and both flags false;
 * callers fill it through the setters or rebuild it from a Parcel.
 */
class VitalsRecord(): Parcelable {
    /**
     * Selects the VITALS row for updateStatus and delete; if setRecordId is never called, those
     * calls target ID 0.
     */
    private var recordId = 0L
    private var ecg: FloatArray? = null
    private var pulse: IntArray? = null
    private var hrv: IntArray? = null
    private var soundVolume: IntArray? = null
    private var respirationRate: IntArray? = null
    private var spo2: IntArray? = null
    private var startDate: Timestamp? = null
    private var endDate: Timestamp? = null
    private var temperatures: List<TemperatureSession>? = null
    private var activities: List<String>? = null
    /**
     * These in-memory flags only travel through the Parcel; updateStatus writes the matching
     * database columns but never changes them.
     */
    private var corrupted = false
    private var accelerometer: FloatArray? = null
    private var synced = false
    private var bodyPosition: IntArray? = null
    /**
     * Kept as 16-bit samples; writeToParcel widens them to ints and the parcel constructor narrows
     * them back.
     */
    private var pressure: ShortArray? = null
    private var orientation: FloatArray? = null
    private var steps: IntArray? = null

    /**
     * Raw waveforms, separate from respirationRate and soundVolume: respiration is compressed and
     * encoded, and sound is condensed by SoundFeatures.create.
     */
    private var respiration: FloatArray? = null
    private var sound: FloatArray? = null

    fun setPulse(pulse: IntArray?) {
        this.pulse = pulse
    }

    fun setSynced(synced: Boolean) {
        this.synced = synced
    }

    fun setEndDate(endDate: Timestamp?) {
        this.endDate = endDate
    }

    fun setHrv(hrv: IntArray?) {
        this.hrv = hrv
    }

    fun setRecordId(recordId: Long) {
        this.recordId = recordId
    }

    fun setEcg(ecg: FloatArray?) {
        this.ecg = ecg
    }

    fun setOrientation(orientation: FloatArray?) {
        this.orientation = orientation
    }

    fun setPressure(pressure: ShortArray?) {
        this.pressure = pressure
    }

    fun setRespiration(respiration: FloatArray?) {
        this.respiration = respiration
    }

    fun setRespirationRate(respirationRate: IntArray?) {
        this.respirationRate = respirationRate
    }

    fun setSound(sound: FloatArray?) {
        this.sound = sound
    }

    fun setSoundVolume(soundVolume: IntArray?) {
        this.soundVolume = soundVolume
    }

    fun setSpo2(spo2: IntArray?) {
        this.spo2 = spo2
    }

    fun setStartDate(startDate: Timestamp?) {
        this.startDate = startDate
    }

    /**
     * Only synced and unknownError write anything; any other status, or a null shared database,
     * leaves storage untouched.
     */
    fun updateStatus(status: SyncStatus) {
        if (status == SyncStatus.synced) {
            database?.let { db ->
                val values = ContentValues()
                values.put(
                    "SYNCHRONIZED",
                    true
                )
                // The row is chosen by a literal clause, e.g. recordId 42 gives "ID=42".
                val query = "ID=" + recordId
                db.writableDatabase.update(
                    "VITALS",
                    values,
                    query,
                    null
                )
            }
        } else if (status == SyncStatus.unknownError) {
            database?.let { db ->
                val values = ContentValues()
                values.put("CORRUPTED", true)
                val query = "ID=" + recordId
                db.writableDatabase.update(
                    "VITALS",
                    values,
                    query,
                    null
                )
            }
        }
    }

    fun setSteps(steps: IntArray?) {
        this.steps = steps
    }

    fun setCorrupted(status: Boolean) {
        corrupted = status
    }

    fun setTemperatures(temperatures: List<TemperatureSession>?) {
        this.temperatures = temperatures
    }

    /**
     * Removes only the stored row; this object keeps its data and can still be encoded or
     * parceled.
     */
    fun delete() {
        database?.let { db ->
            val query = "ID=" + recordId
            db.writableDatabase.delete("VITALS", query, null)
        }
    }

    /**
     * Returns null when either date is missing, when ecg is null or when ecg compression fails.
     * Empty optional arrays are skipped and leave their field unset.
     */
    fun encodeToJson(encoder: Encoder): String? {
        val encodableSession = EncodableSession()
        // Both dates are checked before any channel work, so a record missing either date costs no
        // compression.
        val start = startDate ?: return null
        encodableSession.startDate = Date(start.time).toRequestString()
        val end = endDate ?: return null
        encodableSession.endDate = Date(end.time).toRequestString()
        pulse?.let { if (it.isNotEmpty()) encodableSession.pulse = it }
        respirationRate?.let { if (it.isNotEmpty()) encodableSession.respirationRate = it }
        // Each temperature session contributes its object value, in list order, to one float
        // array; an empty list leaves temperature unset.
        temperatures?.map { it.`object` }?.let {
            if (it.isNotEmpty()) {
                encodableSession.temperature = it.toFloatArray()
            }
        }
        activities?.let {
            if (it.isNotEmpty()) {
                // Labels are lowercased except "STILL", which is renamed, e.g. ["WALKING",
                // "STILL"] becomes ["walking", "stationary"].
                encodableSession.activities = it.map { activity ->
                    if (activity == "STILL") "stationary" else activity.lowercase()
                }
            }
        }
        spo2?.let { if (it.isNotEmpty()) encodableSession.spo2 = it }

        respiration?.let {
            if (it.isNotEmpty()) {
                // If compression returns null the respiration field stays unset, but encoding
                // carries on with the other channels.
                val compressed = CompressionUtils.compress(
                    it,
                    0,
                    it.size
                )
                if (compressed != null) {
                    encodableSession.respiration = encoder.encode(compressed)
                }
            }
        }

        pressure?.let {
            if (it.isNotEmpty()) {
                // little-endian 16-bit samples, gzip-compressed
                val byteBuffer = ByteBuffer.allocate(it.size * 2)
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                for (value in it) {
                    byteBuffer.putShort(value)
                }
                val rawData = byteBuffer.array()

                // The inner use closes the gzip stream, which writes its trailer, before
                // toByteArray reads the buffer; reading inside the inner block would capture
                // incomplete gzip data.
                val compressed: ByteArray? = try {
                    ByteArrayOutputStream().use { byteArrayOutputStream ->
                        GZIPOutputStream(byteArrayOutputStream).use { gzipOutputStream ->
                            gzipOutputStream.write(rawData, 0, rawData.size)
                        }
                        byteArrayOutputStream.toByteArray()
                    }
                } catch (e: IOException) {
                    // A failed compression only logs and leaves pressure unset; it does not stop
                    // the encoding.
                    e.message?.let { Log.w("CompressionUtils", it) }
                    null
                }
                if (compressed != null) {
                    encodableSession.pressure = encoder.encode(compressed)
                }
            }
        }

        accelerometer?.let {
            if (it.isNotEmpty()) {
                val compressed = CompressionUtils.compress(
                    it,
                    0,
                    it.size
                )
                if (compressed != null) {
                    encodableSession.accelerometer = encoder.encode(compressed)
                }
            }
        }

        orientation?.let {
            if (it.isNotEmpty()) {
                val compressed = CompressionUtils.compress(
                    it,
                    0,
                    it.size
                )
                if (compressed != null) {
                    encodableSession.orientation = encoder.encode(compressed)
                }
            }
        }

        steps?.let {
            if (it.isNotEmpty()) {
                encodableSession.steps = it
            }
        }

        bodyPosition?.let {
            if (it.isNotEmpty()) {
                encodableSession.bodyPosition = it
            }
        }

        soundVolume?.let {
            if (it.isNotEmpty()) {
                encodableSession.soundVolume = it
            }
        }

        sound?.let {
            if (it.isNotEmpty()) {
                // SoundFeatures.create takes a list, so the float array is boxed into one first.
                val list = it.toList()
                encodableSession.sound = SoundFeatures.create(list)
            }
        }

        hrv?.let {
            if (it.isNotEmpty()) {
                encodableSession.hrv = it
            }
        }

        // ECG is the only required channel: a null array returns null here. An empty array is
        // still compressed, because there is no isNotEmpty check.
        ecg?.let {
            val compressed = CompressionUtils.compress(it, 0, it.size)
            if (compressed != null) {
                encodableSession.ecg = encoder.encode(compressed)
            }
        } ?: return null

        // Reached when compression returned null, so the failure is logged before giving up on the
        // whole record.
        if (encodableSession.ecg == null) {
            AppLogger.logException(Throwable("encodableSession.ecg == null"))
            return null
        }

        // Gson's default serializer omits null fields, so every channel skipped above is absent
        // from the JSON.
        return Gson().toJson(encodableSession)
    }

    fun getPulse(): IntArray? {
        return pulse
    }

    fun getEndDate(): Timestamp? {
        return endDate
    }

    fun getHrv(): IntArray? {
        return hrv
    }

    fun getEcg(): FloatArray? {
        return ecg
    }

    fun getPressure(): ShortArray? {
        return pressure
    }

    fun getRespirationRate(): IntArray? {
        return respirationRate
    }

    fun getSpo2(): IntArray? {
        return spo2
    }

    fun getStartDate(): Timestamp? {
        return startDate
    }

    fun getTemperatures(): List<TemperatureSession>? {
        return temperatures
    }

    fun isCorrupted(): Boolean {
        return corrupted
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of writes here is the contract the parcel constructor reads back; any field added
     * or moved must change both places identically.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(recordId)
        dest.writeFloatArray(ecg)
        dest.writeIntArray(pulse)
        dest.writeIntArray(spo2)
        dest.writeIntArray(respirationRate)
        // A null date is written as -1; the reader keeps only values above -1, so any negative
        // time comes back as null.
        dest.writeLong(if (startDate == null) -1L else startDate!!.time)
        dest.writeLong(if (endDate == null) -1L else endDate!!.time)
        // Read back with createTypedArray and TemperatureSession.CREATOR, then turned back into a
        // list.
        dest.writeTypedList(temperatures)
        dest.writeStringList(activities)
        dest.writeByte(if (corrupted) 1.toByte() else 0.toByte())
        dest.writeByte(if (synced) 1.toByte() else 0.toByte())
        // Parcel has no short-array writer, so samples are widened to ints; a null array stays
        // null.
        dest.writeIntArray(pressure?.map { it.toInt() }?.toIntArray())
        dest.writeIntArray(bodyPosition)
        dest.writeIntArray(hrv)
        dest.writeIntArray(soundVolume)
        dest.writeFloatArray(accelerometer)
        dest.writeFloatArray(orientation)
        dest.writeFloatArray(respiration)
        dest.writeFloatArray(sound)
        dest.writeIntArray(steps)
    }

    fun setAccelerometer(accelerometer: FloatArray?) {
        this.accelerometer = accelerometer
    }

    fun setActivities(activities: List<String>?) {
        this.activities = activities
    }

    fun setBodyPosition(bodyPosition: IntArray?) {
        this.bodyPosition = bodyPosition
    }

    /**
     * The companion doubles as the Parcelable CREATOR and as holder of the shared database helper.
     */
    companion object CREATOR : Parcelable.Creator<VitalsRecord> {
        /**
         * Shared by every record; must be set before updateStatus or delete can reach storage.
         */
        private var database: VitalsDatabaseHelper? = null

        @JvmStatic
        fun getDatabase(): VitalsDatabaseHelper? {
            return database
        }

        @JvmStatic
        fun setDatabase(db: VitalsDatabaseHelper?) {
            database = db
        }

        override fun createFromParcel(parcel: Parcel): VitalsRecord {
            return VitalsRecord(parcel)
        }

        /**
         * Required by Parcelable.Creator; the slots start null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<VitalsRecord?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later value into the wrong field.
     */
    private constructor(parcel: Parcel) : this() {
        this.recordId = parcel.readLong()
        this.ecg = parcel.createFloatArray()
        this.pulse = parcel.createIntArray()
        this.spo2 = parcel.createIntArray()
        this.respirationRate = parcel.createIntArray()

        val start = parcel.readLong()
        // Any stored value above -1 is taken as epoch milliseconds, e.g. 0 becomes the epoch
        // itself, while -1 restores null.
        this.startDate = if (start > -1) Timestamp(start) else null

        val end = parcel.readLong()
        this.endDate = if (end > -1) Timestamp(end) else null

        this.temperatures = parcel.createTypedArray(TemperatureSession.CREATOR)?.toList()
        this.activities = parcel.createStringArrayList()
        // Only byte 1 means true; any other byte restores false.
        this.corrupted = parcel.readByte() == 1.toByte()
        this.synced = parcel.readByte() == 1.toByte()
        // Narrows each int back to a short; these ints were widened from shorts, so no sample
        // changes value.
        this.pressure = parcel.createIntArray()?.map { it.toShort() }?.toShortArray()
        this.bodyPosition = parcel.createIntArray()
        this.hrv = parcel.createIntArray()
        this.soundVolume = parcel.createIntArray()
        this.accelerometer = parcel.createFloatArray()
        this.orientation = parcel.createFloatArray()
        this.respiration = parcel.createFloatArray()
        this.sound = parcel.createFloatArray()
        this.steps = parcel.createIntArray()
    }
}
