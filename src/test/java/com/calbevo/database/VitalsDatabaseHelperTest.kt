/*
 * Runs VitalsDatabaseHelper against SQLite under Robolectric. One test builds a database with only
 * the first schema's VITALS columns at version 1 and checks that the helper upgrades it so a full
 * session saves and reads back. The other test saves a session, reads pressure back, and sends an
 * unsynchronized record through a Parcel. Both tests build their input with the same session
 * builder and read it back with the same query.
 */
package com.calbevo.database

import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import androidx.test.core.app.ApplicationProvider
import com.calbevo.CalbevoApplication
import com.calbevo.log.Base64Encoder
import com.calbevo.models.VitalsRecord
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.sql.Timestamp

@RunWith(RobolectricTestRunner::class)
class VitalsDatabaseHelperTest {
    private val app = ApplicationProvider.getApplicationContext<CalbevoApplication>()
    private val start = Timestamp(1_700_000_000_000)

    /**
     * One session with every channel the builder accepts: compressed ECG and respiration,
     * respiration rate, signed pressure values, and a 60-second span from start.
     */
    private fun session() = SessionUploadBuilder().apply {
        setCompressedEcg(floatArrayOf(0.5f, -0.25f), 0, 2)
        setCompressedRespiration(floatArrayOf(1f, 2f, 3f), 0, 3)
        setRespirationRateJson(intArrayOf(14, 15))
        setPressureJson(shortArrayOf(120, -7))
        setStartTime(start)
        setEndTime(Timestamp(start.time + 60_000))
    }

    /**
     * The window runs from 1 ms before the start to 1 ms after it, so it holds only this session's
     * start time. single() fails if the query returns zero rows or more than one.
     */
    private fun query(db: VitalsDatabaseHelper) = db.queryMeasurements("vitals@example.com",
        Timestamp(start.time - 1), Timestamp(start.time + 1), withRespiration = true, withPressure = true).single()

    @Test
    fun aDatabaseOfTheFirstSchemaIsUpgradedWithEveryColumn() {
        // The helper is closed before its file is deleted, so no open connection still points at
        // the old database.
        app.dbHelper!!.close()
        app.deleteDatabase("calbevo_example")
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("calbevo_example"), null).use {
            // Only the five original columns are created and the version is set to 1. Opening
            // VitalsDatabaseHelper next must therefore upgrade the table before it can save the
            // respiration rate.
            it.execSQL("CREATE TABLE VITALS(ID INTEGER PRIMARY KEY AUTOINCREMENT, MEASUREMENTS BLOB, TEMPERATURE TEXT, START_TIME TIMESTAMP, DURATION INTEGER)")
            it.version = 1
        }
        val db = VitalsDatabaseHelper(app)
        assertNotNull(db.saveMeasurement("vitals@example.com", session()))
        assertArrayEquals(intArrayOf(14, 15), query(db).getRespirationRate())
    }

    @Test
    fun pressureIsReadBackWhenAskedForAndARecordCrossesAParcelWhole() {
        val db = app.dbHelper!!
        db.saveMeasurement("vitals@example.com", session())
        assertArrayEquals(shortArrayOf(120, -7), query(db).getPressure())

        // Every channel a record uploads comes back from a parcel.
        val record = db.getUnsynchronizedMeasurements("vitals@example.com", false, null, null, 1).single()
        record.setSound(FloatArray(14) { it / 10f })  // one record of the 14 sound features
        record.setSteps(intArrayOf(3, 4))
        val parcel = Parcel.obtain()
        record.writeToParcel(parcel, 0)
        // Reading must start at offset 0. After writing, the data position sits at the end of the
        // parcel.
        parcel.setDataPosition(0)
        val copy = VitalsRecord.createFromParcel(parcel)
        // The JSON encodings are compared because the record is compared field by field only
        // through what it uploads.
        assertEquals(record.encodeToJson(Base64Encoder()), copy.encodeToJson(Base64Encoder()))
    }
}
