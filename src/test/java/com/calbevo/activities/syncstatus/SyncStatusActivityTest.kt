/*
 * Checks that the sync status list shows one row per day that holds the signed-in user's saved
 * measurements. Deleting a day removes that day's rows from the database and leaves other days and
 * other users untouched.
 */
package com.calbevo.activities.syncstatus

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aidmed.R
import com.calbevo.CalbevoApplication
import com.calbevo.database.SessionUploadBuilder
import com.calbevo.managers.AuthManager
import com.calbevo.ui.Screen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.sql.Timestamp

@RunWith(RobolectricTestRunner::class)
class SyncStatusActivityTest {

    @Test
    fun unsyncedDaysAreListedAndDeletingOneRemovesItsRows() {
        val db = (RuntimeEnvironment.getApplication() as CalbevoApplication).dbHelper!!
        val email = "days@example.com"
        AuthManager.getInstance().saveEmail(email)
        // Each saved measurement starts and ends at the same moment.
        fun save(user: String, start: String) = db.saveMeasurement(user, SessionUploadBuilder()
            .setStartTime(Timestamp.valueOf(start)).setEndTime(Timestamp.valueOf(start)))
        save(email, "2024-05-01 10:00:00")
        save(email, "2024-05-01 23:30:00")
        save(email, "2024-05-03 08:00:00")
        // The same day for another user; it must be neither listed nor deleted here.
        save("other@example.com", "2024-05-01 11:00:00")
        // The date part, the first ten characters, of each of a user's stored start times.
        fun days(user: String) = db.readableDatabase.rawQuery("SELECT START_TIME FROM VITALS WHERE USERNAME = ?", arrayOf(user))
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0).take(10) else null }.toList() }

        val list = Screen.start<SyncStatusActivity>().findViewById<RecyclerView>(R.id.recyclerView)!!
        fun shown() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.dateTextView)!!.text.toString() }
        Screen.until("two days listed") { list.childCount == 2 }
        // Two rows on the first day and one on the third make two entries, not three.
        assertEquals(listOf("01 May, 2024", "03 May, 2024"), shown())

        list.getChildAt(0).findViewById<View>(R.id.binButton)!!.performClick()
        Screen.until("the day deleted") { days(email) == listOf("2024-05-03") && list.childCount == 1 }
        assertEquals(listOf("03 May, 2024"), shown())
        assertEquals(listOf("2024-05-01"), days("other@example.com"))
    }
}
