/*
 * Keeps recorded vital-sign sessions in a local SQLite VITALS table, one row per session, with the
 * ECG and respiration waveforms as compressed blobs and the other signals as JSON text columns; it
 * also creates a LOCATIONS table. saveMeasurement writes a row from a SessionUploadBuilder and
 * leaves the synchronized and corrupted flags at their default of 0. queryMeasurements reads one
 * user's sessions inside a start-time window, selecting only the signal columns the caller asks
 * for. getUnsynchronizedMeasurements reads every column of up to num rows whose synchronized flag
 * is still 0. Both readers parse JSON with Gson, decompress blobs with CompressionUtils and
 * rebuild times with Timestamp.valueOf. SQLiteOpenHelper runs onCreate for a new file and
 * onUpgrade for an older one, and both paths must end at the same version-12 schema.
 */
package com.calbevo.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteFullException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.calbevo.log.AppLogger
import com.calbevo.log.CompressionUtils
import com.calbevo.models.VitalsRecord
import com.calbevo.network.models.TemperatureSession
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.sql.Timestamp
import org.json.JSONArray

class VitalsDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {

        /**
         * Must equal the highest step in onUpgrade: SQLiteOpenHelper compares it with the version
         * stored in the file and calls onUpgrade with the stored number as oldVersion.
         */
        private const val DATABASE_VERSION                      = 12
        private const val DATABASE_NAME                         = "calbevo_example"

        private const val TABLE_NAME                            = "VITALS"
        private const val TABLE_LOCATIONS                       = "LOCATIONS"
        private const val LAT_COLUMN                            = "LATITUDE"
        private const val LON_COLUMN                            = "LONGITUDE"
        private const val SPEED_COLUMN                          = "SPEED"
        private const val TIMESTAMP_COLUMN                      = "TIMESTAMP"
        private const val USERNAME_COLUMN                       = "USERNAME"

        private const val ID_COLUMN                             = "ID"
        private const val MEASUREMENTS_COLUMN                   = "MEASUREMENTS"
        private const val RESPIRATION_COLUMN                    = "RESPIRATION"
        private const val RESPIRATION_RATE_COLUMN               = "RESPIRATION_RATE"
        private const val TEMP_COLUMN                           = "TEMPERATURE"
        private const val ACTIVITIES_COLUMN                     = "ACTIVITIES"
        private const val START_COLUMN                          = "START_TIME"
        private const val END_COLUMN                            = "END_TIME"
        private const val BPM_COLUMN                            = "BPM"
        private const val HRV_COLUMN                            = "HRV"
        private const val SPO2_COLUMN                           = "SPO2"
        private const val PRESSURE_COLUMN                       = "PRESSURE"
        private const val STEPS_COLUMN                          = "STEPS"
        private const val BODY_POSITIONS                        = "BODY_POSITIONS"
        private const val BODY_ORIENTATION                      = "BODY_ORIENTATION"
        private const val SOUND_VOLUME_GRAPH_COLUMN             = "SOUND_VOLUME"
        private const val SOUND_FEATURES_COLUMN                 = "SOUND_FEATURES"
        private const val ACCELEROMETER_COLUMN                  = "ACCELEROMETER"
        private const val SYNCHRONIZED_COLUMN                   = "SYNCHRONIZED"
        private const val CORRUPTED_COLUMN                      = "CORRUPTED"

        /**
         * The schema a fresh install gets in one step; every column here must also be added by
         * some onUpgrade step, or upgraded users would lack it. The two flags are TEXT here but
         * INTEGER when added by upgrade; both hold 0 by default, and the readers use getInt, which
         * SQLite converts from either type.
         */
        private const val SQL_CREATE_VITALS_DATA =
                "CREATE TABLE $TABLE_NAME(" +
                        "$ID_COLUMN INTEGER PRIMARY KEY AUTOINCREMENT" +
                        ", $MEASUREMENTS_COLUMN BLOB " +
                        ", $RESPIRATION_COLUMN BLOB " +
                        ", $RESPIRATION_RATE_COLUMN TEXT " +
                        ", $TEMP_COLUMN TEXT " +
                        ", $ACTIVITIES_COLUMN TEXT " +
                        ", $START_COLUMN TIMESTAMP " +
                        ", $END_COLUMN TIMESTAMP " +
                        ", $USERNAME_COLUMN TEXT NOT NULL" +
                        ", $BPM_COLUMN TEXT " +
                        ", $HRV_COLUMN TEXT " +
                        ", $SPO2_COLUMN TEXT " +
                        ", $PRESSURE_COLUMN TEXT " +
                        ", $STEPS_COLUMN TEXT " +
                        ", $BODY_POSITIONS TEXT " +
                        ", $BODY_ORIENTATION TEXT " +
                        ", $SOUND_VOLUME_GRAPH_COLUMN TEXT " +
                        ", $SOUND_FEATURES_COLUMN TEXT " +
                        ", $ACCELEROMETER_COLUMN TEXT " +
                        ", $SYNCHRONIZED_COLUMN TEXT NOT NULL DEFAULT 0" +
                        ", $CORRUPTED_COLUMN TEXT NOT NULL DEFAULT 0" +
                        ");"
    }

    /**
     * Each with flag adds one column to the projection, and the same flag guards the read of that
     * column below, so a flag and its read must be changed together: reading a column that was not
     * selected makes getColumnIndexOrThrow throw IllegalArgumentException. A signal whose flag is
     * false stays null on the record.
     */
    fun queryMeasurements(
            username: String,
            start: Timestamp,
            end: Timestamp,
            withEcg: Boolean = false,
            withTemperature: Boolean = false,
            withSpo2: Boolean = false,
            withPulse: Boolean = false,
            withActivity: Boolean = false,
            withRespiration: Boolean = false,
            withPressure: Boolean = false,
            withSteps: Boolean = false,
            withBodyPositions: Boolean = false,
            withBodyOrientation: Boolean = false,
            withAccelerometer: Boolean = false,
            withHrv: Boolean = false,
            withSoundVolumeGraph: Boolean = false,
            withSoundFeatures: Boolean = false,
    ): List<VitalsRecord> {

        // Getting the database is the point where SQLiteOpenHelper runs onCreate or onUpgrade, the
        // first time any method here opens the file.
        val db = writableDatabase

        // Id, user, both flags and both times are always selected, because every record needs them
        // whatever flags are set.
        val baseColumns = arrayListOf(ID_COLUMN, USERNAME_COLUMN, SYNCHRONIZED_COLUMN, CORRUPTED_COLUMN)

        baseColumns.add(START_COLUMN)
        baseColumns.add(END_COLUMN)
        if (withEcg) baseColumns.add(MEASUREMENTS_COLUMN)
        if (withTemperature) baseColumns.add(TEMP_COLUMN)
        if (withSpo2) baseColumns.add(SPO2_COLUMN)
        if (withPulse) baseColumns.add(BPM_COLUMN)
        if (withActivity) baseColumns.add(ACTIVITIES_COLUMN)
        // withRespiration selects only the JSON rate column; the compressed respiration blob is
        // never read by this method.
        if (withRespiration) baseColumns.add(RESPIRATION_RATE_COLUMN)
        if (withPressure) baseColumns.add(PRESSURE_COLUMN)
        if (withSteps) baseColumns.add(STEPS_COLUMN)
        if (withBodyPositions) baseColumns.add(BODY_POSITIONS)
        if (withBodyOrientation) baseColumns.add(BODY_ORIENTATION)
        if (withAccelerometer) baseColumns.add(ACCELEROMETER_COLUMN)
        if (withHrv) baseColumns.add(HRV_COLUMN)
        if (withSoundVolumeGraph) baseColumns.add(SOUND_VOLUME_GRAPH_COLUMN)
        if (withSoundFeatures) baseColumns.add(SOUND_FEATURES_COLUMN)

        // Both bounds are strict, so a session starting exactly at start or at end is left out.
        // START_TIME is compared as text, so text order matches time order only while the stored
        // strings and Timestamp.toString share the same zero-padded layout.
        val selection = "$USERNAME_COLUMN = ?"
                .plus(" AND $START_COLUMN > ? AND $START_COLUMN < ? ")

        // Example: calling with the same Timestamp for start and end can never match a row, since
        // no value is both greater and less than it.
        val selectionArgs = arrayOf(username, start.toString(), end.toString())

        // Rows come back oldest start first, so the returned list is in time order.
        val cursor = db.query(TABLE_NAME, baseColumns.toTypedArray(),
            selection, selectionArgs,
            null, null, "$START_COLUMN ASC"
        )

        val recordList = arrayListOf<VitalsRecord>()

        while (cursor.moveToNext()) {
            // Timestamp.valueOf needs the JDBC escape layout (year-month-day hours:minutes:seconds
            // with optional fraction) and throws IllegalArgumentException on null or any other
            // text, so one bad START_TIME or END_TIME row makes the whole query throw.
            val start = cursor.getString(cursor.getColumnIndexOrThrow(START_COLUMN))
            val startDate = Timestamp.valueOf(start)
            val endDate = Timestamp.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(END_COLUMN)))
            val recordId = cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN))
            val measurement = if (withEcg) cursor.getBlob(cursor.getColumnIndexOrThrow(MEASUREMENTS_COLUMN)) else null
            // The TypeToken keeps the element type, which a plain List class literal would lose to
            // erasure, so Gson builds TemperatureSession objects rather than maps. A NULL column
            // makes Gson return null.
            val temperatureSessionList: List<TemperatureSession>? = if (withTemperature) {
                val stringList = cursor.getString(cursor.getColumnIndexOrThrow(TEMP_COLUMN))
                val sessionType = object : TypeToken<ArrayList<TemperatureSession>>() {}.type
                Gson().fromJson(stringList, sessionType)
            } else null
            // Gson returns null for a NULL column, so a session without that signal yields a null
            // array, not an empty one.
            val bpm = if (withPulse) Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(BPM_COLUMN)), IntArray::class.java) else null
            val respiration = if (withRespiration) Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(RESPIRATION_RATE_COLUMN)), IntArray::class.java) else null
            val spo2 = if (withSpo2) Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(SPO2_COLUMN)), IntArray::class.java) else null
            val steps = if (withSteps) Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(STEPS_COLUMN)), IntArray::class.java) else null
            val bodyPos = if (withBodyPositions) Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(BODY_POSITIONS)), IntArray::class.java) else null
            val orientation = if (withBodyOrientation) Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(BODY_ORIENTATION)), FloatArray::class.java) else null
            val accel = if (withAccelerometer) Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(ACCELEROMETER_COLUMN)), FloatArray::class.java) else null
            val soundVolume = if (withSoundVolumeGraph) Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(SOUND_VOLUME_GRAPH_COLUMN)), IntArray::class.java) else null
            val soundFeatures = if (withSoundFeatures) Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(SOUND_FEATURES_COLUMN)), FloatArray::class.java) else null
            val hrv = if (withHrv) Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(HRV_COLUMN)), IntArray::class.java) else null
            val pressure = if (withPressure) Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(PRESSURE_COLUMN)), ShortArray::class.java) else null

            // Any non-zero value reads as true; the default 0 reads as false.
            val synced = !cursor.getInt(cursor.getColumnIndexOrThrow(SYNCHRONIZED_COLUMN)).equals(0)
            val corrupted = !cursor.getInt(cursor.getColumnIndexOrThrow(CORRUPTED_COLUMN)).equals(0)

            recordList.add(VitalsRecord().also {
                // Decompression runs only for a non-null blob, so a row with no ECG leaves the
                // record's ECG untouched.
                if (withEcg && measurement != null) it.setEcg(CompressionUtils.decompress(measurement))
                it.setRecordId(recordId)
                it.setPulse(bpm)
                it.setRespirationRate(respiration)
                it.setSpo2(spo2)
                it.setStartDate(startDate)
                it.setEndDate(endDate)
                it.setTemperatures(temperatureSessionList)
                // readActivities is called only when withActivity is set, because the activities
                // column is in the projection only then.
                it.setActivities(if (withActivity) readActivities(cursor) else null)
                it.setSteps(steps)
                it.setBodyPosition(bodyPos)
                it.setAccelerometer(accel)
                it.setSoundVolume(soundVolume)
                it.setSound(soundFeatures)
                it.setOrientation(orientation)
                it.setHrv(hrv)
                it.setPressure(pressure)
                it.setSynced(synced)
                it.setCorrupted(corrupted)
            })
        }
        cursor.close()

        return recordList
    }

    /**
     * Builds the full current schema at once; onUpgrade is not run for a new file.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_VITALS_DATA)
        createLocationsTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The first step matches only version 1; a version-1 database then takes the version-2
        // step too, as the cumulative checks below do.
        when (oldVersion) {
            // Only a version-1 file takes this step, which adds the user, pulse, SpO2 and both
            // flag columns.
            1 -> {
                db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $USERNAME_COLUMN TEXT DEFAULT null")
                db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $BPM_COLUMN TEXT DEFAULT null")
                db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $SPO2_COLUMN TEXT DEFAULT null")
                db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $SYNCHRONIZED_COLUMN INTEGER DEFAULT 0")
                db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $CORRUPTED_COLUMN INTEGER DEFAULT 0")
            }
        }
        // From here on the checks add up: a file at version 8, for example, runs the steps for
        // versions below 9, 10, 11 and 12, in that order. Example: a version-3 file skips this
        // block and starts at the below-5 step.
        if (oldVersion <= 2) {
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $RESPIRATION_COLUMN BLOB DEFAULT null")
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $RESPIRATION_RATE_COLUMN TEXT DEFAULT null")
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $ACTIVITIES_COLUMN TEXT DEFAULT NULL;")
        }
        // createLocationsTable uses IF NOT EXISTS, so this step does nothing when the table is
        // already there.
        if (oldVersion < 6) {
            createLocationsTable(db)
        }
        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $PRESSURE_COLUMN TEXT DEFAULT NULL;")
        }
        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $STEPS_COLUMN TEXT DEFAULT NULL;")
        }
        if (oldVersion < 9) {
            // END_TIME is added empty, and the loop below fills it for every existing row.
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $END_COLUMN TIMESTAMP DEFAULT NULL;")

            //now update each measurement in the db and set proper end time
            val cursor = db.rawQuery("SELECT $ID_COLUMN, START_TIME, DURATION FROM $TABLE_NAME", arrayOf())

            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN))
                val start = cursor.getString(cursor.getColumnIndexOrThrow(START_COLUMN))
                val startDate = Timestamp.valueOf(start)

                // end time is the start time plus the stored duration
                val duration = cursor.getLong(cursor.getColumnIndexOrThrow("DURATION"))

                // Timestamp(long) takes milliseconds, so DURATION is treated as milliseconds: a
                // start time plus 60000 gives an end one minute later.
                val endDate = Timestamp(startDate.time + duration)

                val values = ContentValues()
                // Timestamp.toString writes the same layout that Timestamp.valueOf parses when the
                // readers load END_TIME.
                values.put(END_COLUMN, endDate.toString())

                // updating row
                db.update(TABLE_NAME, values, "$ID_COLUMN = ${id}", null)
            }
        }
        if (oldVersion < 10) {
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $BODY_POSITIONS TEXT DEFAULT NULL;")
        }
        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $BODY_ORIENTATION TEXT DEFAULT NULL;")
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $ACCELEROMETER_COLUMN TEXT DEFAULT NULL;")
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $SOUND_VOLUME_GRAPH_COLUMN TEXT DEFAULT NULL;")
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $HRV_COLUMN TEXT DEFAULT NULL;")
        }
        // The newest step; a version bump needs a matching step here and the same column in
        // SQL_CREATE_VITALS_DATA.
        if (oldVersion < 12) {
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $SOUND_FEATURES_COLUMN TEXT DEFAULT NULL;")
        }
    }

    /**
     * Called from onCreate and from the version-6 upgrade step; IF NOT EXISTS lets a second call
     * leave an existing table as it is.
     */
    private fun createLocationsTable(db: SQLiteDatabase) {
        val SQL_CREATE_LOCATIONS = (
                "CREATE TABLE IF NOT EXISTS $TABLE_LOCATIONS ("
                        +    "$ID_COLUMN INTEGER PRIMARY KEY AUTOINCREMENT"
                        +    ", $USERNAME_COLUMN TEXT NOT NULL"
                        +    ", $LAT_COLUMN TEXT NOT NULL"
                        +    ", $LON_COLUMN TEXT NOT NULL"
                        +    ", $SPEED_COLUMN TEXT NOT NULL"
                        +    ", $TIMESTAMP_COLUMN TEXT NOT NULL"
                        +    ")"
                )
        db.execSQL(SQL_CREATE_LOCATIONS)
    }

    /**
     * Reads the activities column of the current cursor row, so the column must be in that query's
     * projection. A NULL column gives an empty list; text that is not a JSON array makes the
     * JSONArray constructor throw JSONException.
     */
    private fun readActivities(cursor: Cursor): ArrayList<String> {
        val result = ArrayList<String>()
        val columnIndex: Int = cursor.getColumnIndexOrThrow(ACTIVITIES_COLUMN)
        val activitiesString = cursor.getString(columnIndex)
        val array = JSONArray(activitiesString ?: "[]")
        var i = 0
        val l = array.length()
        while (i < l) {
            // getString turns each element into text, so a column holding ["walk","run"] gives a
            // list of two strings, walk then run.
            result.add(array.getString(i))
            i++
        }
        return result
    }

    interface SyncSizeListener {
        fun onSynced(size: Long, success: Boolean)
    }

    /**
     * When corrupted is true, rows are matched whatever their corrupted flag; when false, only
     * rows whose corrupted flag is 0 are matched. At most num rows come back, and with no ORDER
     * BY, SQLite picks which rows fill the limit.
     */
    fun getUnsynchronizedMeasurements(
            username: String,
            corrupted: Boolean,
            startDate: Timestamp?,
            endDate: Timestamp?,
            num: Int
    ): List<VitalsRecord> {
        // A limit of zero or less returns before the database is opened. For example, num = 0
        // gives an empty list.
        if (num < 1) return emptyList()

        val db = writableDatabase

        val defaultColumns = arrayOf(ID_COLUMN, MEASUREMENTS_COLUMN, TEMP_COLUMN, RESPIRATION_COLUMN,
                RESPIRATION_RATE_COLUMN, START_COLUMN, END_COLUMN, BPM_COLUMN, HRV_COLUMN,
                ACTIVITIES_COLUMN, SPO2_COLUMN, PRESSURE_COLUMN, STEPS_COLUMN, BODY_POSITIONS,
                BODY_ORIENTATION, ACCELEROMETER_COLUMN, SOUND_VOLUME_GRAPH_COLUMN, SOUND_FEATURES_COLUMN,
            SYNCHRONIZED_COLUMN, CORRUPTED_COLUMN )
        // Passed as the LIMIT clause, so num = 5 returns at most five rows.
        val limitString = num.toString()
        var selection = "$USERNAME_COLUMN = ? " +
                " AND $SYNCHRONIZED_COLUMN = ? "
        val selectionArgs: Array<String>

        if (corrupted) {
            // The bound "0" has no type of its own and takes the column's type in the comparison,
            // so it matches the stored 0 whether the flag column is TEXT or INTEGER.
            selectionArgs = arrayOf(username, "0")
        } else {
            selection = selection +
                    " AND " +
                    "$CORRUPTED_COLUMN = ? "
            // Three arguments now, one for each ? in the longer selection; the count and order
            // must match the placeholders.
            selectionArgs = arrayOf(username, "0", "0")
        }

        val cursor = db.query(
                TABLE_NAME,
                defaultColumns,
                selection,
                selectionArgs,
                null,
                null,
                null,
                limitString
        )

        val recordList = arrayListOf<VitalsRecord>()

        while (cursor.moveToNext()) {

            val recordId    = cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN))
            val rawEcg      = cursor.getBlob(cursor.getColumnIndexOrThrow(MEASUREMENTS_COLUMN))
            // Unlike queryMeasurements, a NULL ECG blob is passed on as null and set on the
            // record.
            val ecg         = if (rawEcg != null) CompressionUtils.decompress(rawEcg) else null

            val rawResp     = cursor.getBlob(cursor.getColumnIndexOrThrow(RESPIRATION_COLUMN))
            // A blob of two bytes or fewer is not decompressed and gives an empty array. A NULL
            // blob leaves respiration unset on the record, because of the check at setRespiration.
            val resp        = if (rawResp != null && rawResp.size > 2) CompressionUtils.decompress(rawResp) else FloatArray(0)

            val rawTemp     = cursor.getString(cursor.getColumnIndexOrThrow(TEMP_COLUMN))
            val type        = object : TypeToken<ArrayList<TemperatureSession>>() {}.type

            // Gson returns null for a NULL column, so a row without temperature data gives a null
            // list.
            val temperature = Gson().fromJson<List<TemperatureSession>>(rawTemp, type)

            val respirationRate = Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(RESPIRATION_RATE_COLUMN)), IntArray::class.java)
            val bpm         = Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(BPM_COLUMN)), IntArray::class.java)
            val spo2        = Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(SPO2_COLUMN)), IntArray::class.java)
            val pressure    = Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(PRESSURE_COLUMN)), ShortArray::class.java)
            val steps = Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(STEPS_COLUMN)), IntArray::class.java)
            val bodyPos = Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(BODY_POSITIONS)), IntArray::class.java)
            val orientation = Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(BODY_ORIENTATION)), FloatArray::class.java)
            val accelerometer = Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(ACCELEROMETER_COLUMN)), FloatArray::class.java)
            val soundVolume = Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(SOUND_VOLUME_GRAPH_COLUMN)), IntArray::class.java)
            val soundFeatures = Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(SOUND_FEATURES_COLUMN)), FloatArray::class.java)
            val hrv = Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow(HRV_COLUMN)), IntArray::class.java)

            val startColIndx = cursor.getColumnIndexOrThrow(START_COLUMN)
            val start = cursor.getString(startColIndx)
            val startDate = Timestamp.valueOf(start)

            val endColIndx = cursor.getColumnIndexOrThrow(END_COLUMN)
            val end = cursor.getString(endColIndx)
            val endDate = Timestamp.valueOf(end)

            val synced = !cursor.getInt(cursor.getColumnIndexOrThrow(SYNCHRONIZED_COLUMN)).equals(0)
            val corrupted = !cursor.getInt(cursor.getColumnIndexOrThrow(CORRUPTED_COLUMN)).equals(0)

            recordList.add(VitalsRecord().also {
                it.setRecordId(recordId)
                it.setPulse(bpm)
                it.setSpo2(spo2)
                it.setEcg(ecg)
                if (rawResp != null) it.setRespiration(resp)
                it.setTemperatures(temperature)
                // The activities column is always in this projection, so readActivities can be
                // called for every row.
                it.setActivities(readActivities(cursor))
                it.setRespirationRate(respirationRate)
                it.setPressure(pressure)
                it.setSteps(steps)
                it.setBodyPosition(bodyPos)
                it.setOrientation(orientation)
                it.setAccelerometer(accelerometer)
                it.setSoundVolume(soundVolume)
                it.setSound(soundFeatures)
                it.setHrv(hrv)
                it.setStartDate(startDate)
                it.setEndDate(endDate)
                it.setSynced(synced)
                it.setCorrupted(corrupted)
            })
        }
        cursor.close()

        return recordList
    }

    fun saveMeasurement(username: String, measurementForDb: SessionUploadBuilder): Long? {
        // The estimate is compared with the cap below before the database is opened, so an
        // oversized session costs no write.
        val sizeAprox = measurementForDb.estimateSize()
        AppLogger.log("CalbevoDbHelper - Saving measurements size: $sizeAprox, ecg:${measurementForDb.compressedEcg?.size} resp:${measurementForDb.compressedRespiration?.size} bpm:${measurementForDb.heartRateJson?.length} spo2: ${measurementForDb.oxygenSaturationJson?.length} temp: ${measurementForDb.temperatureJson?.length} resRate: ${measurementForDb.respirationRateJson?.length} activities: ${measurementForDb.activitiesJson?.length} pressure: ${measurementForDb.pressureJson?.length} steps: ${measurementForDb.stepCountJson?.length} bodyPos: ${measurementForDb.bodyPositionsJson?.length} orient: ${measurementForDb.orientationJson?.length} acc: ${measurementForDb.accelerometerJson?.length} sound: ${measurementForDb.soundVolumeJson?.length} sound features: ${measurementForDb.soundFeaturesJson?.length} hrv: ${measurementForDb.heartRateVariabilityJson?.length}")

        // The cap is exclusive: an estimate of exactly 700000 is saved, 700001 is discarded. A
        // discarded session is only logged and reported as null.
        if (sizeAprox > 700000) {
            AppLogger.logException(Exception("Measurement discarded, too big - $sizeAprox > 700000(maxSize)"))
            return null
        }

        val db = writableDatabase

        // Null builder fields are stored as SQL NULL, which the readers turn into null arrays. The
        // two flags are not put, so a new row starts unsynchronized and not corrupted and shows up
        // in getUnsynchronizedMeasurements.
        val values = ContentValues().apply {
            put(USERNAME_COLUMN, username)
            put(MEASUREMENTS_COLUMN, measurementForDb.compressedEcg)
            put(RESPIRATION_COLUMN, measurementForDb.compressedRespiration)
            put(RESPIRATION_RATE_COLUMN, measurementForDb.respirationRateJson)
            put(TEMP_COLUMN, measurementForDb.temperatureJson)
            put(ACTIVITIES_COLUMN, measurementForDb.activitiesJson)
            // The readers parse START_TIME and END_TIME with Timestamp.valueOf, so the builder's
            // time strings must use that layout or later reads of this row throw.
            put(START_COLUMN, measurementForDb.startTime)
            put(END_COLUMN, measurementForDb.endTime)
            put(BPM_COLUMN, measurementForDb.heartRateJson)
            put(HRV_COLUMN, measurementForDb.heartRateVariabilityJson)
            put(SPO2_COLUMN, measurementForDb.oxygenSaturationJson)
            put(PRESSURE_COLUMN, measurementForDb.pressureJson)
            put(STEPS_COLUMN, measurementForDb.stepCountJson)
            put(BODY_POSITIONS, measurementForDb.bodyPositionsJson)
            put(BODY_ORIENTATION, measurementForDb.orientationJson)
            put(ACCELEROMETER_COLUMN, measurementForDb.accelerometerJson)
            put(SOUND_VOLUME_GRAPH_COLUMN, measurementForDb.soundVolumeJson)
            put(SOUND_FEATURES_COLUMN, measurementForDb.soundFeaturesJson)
        }

        // Insert the new row, returning the primary key value of the new row
        var newRowId: Long? = null
        // insertOrThrow raises an exception where insert would return -1, so failures reach the
        // catch blocks below.
        try {
            newRowId = db.insertOrThrow(TABLE_NAME, null, values)

        } catch (e: SQLiteFullException) {
            Log.d("SQLiteFullException", "wrong: "+e.localizedMessage)
        } catch (e: Exception) {
            Log.d("Error in DB", "wrong: "+e.localizedMessage)
        }

        // Holds the new row's ID on success; null means the row was not stored, either because the
        // size check rejected it or because the insert failed, and callers cannot tell which.
        return newRowId
    }
}
