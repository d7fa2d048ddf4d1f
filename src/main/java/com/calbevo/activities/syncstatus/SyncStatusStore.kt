/*
 * Keeps a process-wide list of days that still have unsynchronized vitals for the signed-in user,
 * read from the VITALS table, and deletes a day's rows on a background task. initialize must come
 * first, since it stores the database helper that loadDays and DeleteDayTask both use; later calls
 * only reload. After a delete, the day is dropped from days and each registered listener is told
 * through onChanged.
 */
package com.calbevo.activities.syncstatus

import android.os.AsyncTask
import android.util.Log
import android.util.Pair
import com.calbevo.database.VitalsDatabaseHelper
import com.calbevo.managers.AuthManager
import java.sql.Timestamp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * SyncStatus store is responsible for retrieving unsynchronized days form local database, that wasn't uploaded.
 */

class SyncStatusStore {

    data class SyncStatusItem(
            val date: Date,
            val syncStatus: SyncStatusListAdapter.SyncStatus,
            var isEnabled: Boolean)

    companion object {

        interface OnChangeListener {

            fun onChanged()

        }

        /**
         * Set once the first helper is stored and never reset, so a helper passed to later
         * initialize calls is ignored.
         */
        private var isInitialized = false
        private var dbHelper: VitalsDatabaseHelper? = null
        val days = mutableListOf<SyncStatusItem>()
        val listeners = mutableSetOf<OnChangeListener>()

        fun initialize(dbHelper: VitalsDatabaseHelper) {
            when {
                isInitialized -> {
                    loadDays()
                }
                else -> {
                    this.dbHelper = dbHelper

                    loadDays()

                    isInitialized = true
                }
            }
        }

        private fun loadDays() {
            // Cleared first, so with no signed-in user or no database the list ends up empty.
            days.clear()

            val userName = AuthManager.getInstance().keyEmail ?: return

            val db = dbHelper?.writableDatabase
            if (db != null) {
                val error = SyncStatusListAdapter.SyncStatus.Error
                val unsynchronized = SyncStatusListAdapter.SyncStatus.Unsynchronized

                val dates = mutableListOf<Pair<Date, SyncStatusListAdapter.SyncStatus>>()
                // Grouping by day and CORRUPTED gives one row per distinct CORRUPTED value of a
                // day, sorted by day so rows of the same day sit next to each other.
                val cursor = db.query("VITALS",
                        arrayOf("DATE(START_TIME) AS DAY_GROUPED", "CORRUPTED"),
                        "USERNAME = ?  AND SYNCHRONIZED = ?",
                        arrayOf(userName, "0"),
                        "DATE(START_TIME), CORRUPTED", null,
                        "DAY_GROUPED")
                // Start value that the first parsed day is compared against.
                var lastDay = Pair(Date(0), unsynchronized)
                while (cursor.moveToNext()) {
                    val dateString = cursor.getString(cursor.getColumnIndexOrThrow("DAY_GROUPED"))
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                    val date = try {
                        dateFormat.parse(dateString)
                    } catch (e: ParseException) {
                        Log.d(VitalsDatabaseHelper::class.java.simpleName, "Not able to parse date $dateString")
                        // Stops reading at the first day that cannot be parsed; days already
                        // collected are still published.
                        break
                    }

                    val corrupted = cursor.getInt(cursor.getColumnIndexOrThrow("CORRUPTED")) != 0
                    val syncStatus = when {
                        corrupted -> {
                            error
                        }
                        else -> {
                            unsynchronized
                        }
                    }

                    // Same day seen again with another CORRUPTED value: mark the day as failed
                    when (lastDay.first) {
                        // Example: rows (D, 0), (D, 1), (E, 0) give D as Error and E as
                        // Unsynchronized, because D's second row replaces the last entry.
                        date -> {
                            lastDay = Pair(date, error)
                            dates[dates.size - 1] = lastDay
                        }
                        else -> {
                            lastDay = Pair(date, syncStatus)
                            dates.add(lastDay)
                        }
                    }
                }
                cursor.close()

                dates
                        .map { SyncStatusItem(it.first, it.second, true) }
                        .forEach { days.add(it) }
            }
        }

        class DeleteDayTask constructor(private val day: SyncStatusItem) : AsyncTask<Void, Void, Void>() {

            override fun doInBackground(vararg params: Void): Void? {
                val userName = AuthManager.getInstance().keyEmail ?: return null

                val date = day.date

                val calendar: Calendar = Calendar.getInstance()
                calendar.time = date
                // Resetting to local midnight makes the range cover the item's whole day, so a
                // date at 14:30 gives that day 00:00 up to the next day 00:00.
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0

                val startDate = Timestamp(calendar.time.time)

                calendar.add(Calendar.DAY_OF_YEAR, 1)

                val endDate = Timestamp(calendar.time.time)

                val interval = Pair(startDate, endDate)

                // Both bounds are inclusive, so unsynchronized rows starting exactly at the next
                // midnight match too; synchronized rows are kept.
                dbHelper?.let { db ->
                    db.writableDatabase.delete("VITALS", "USERNAME = ? AND START_TIME >= ? AND START_TIME <= ? AND SYNCHRONIZED = ?",
                            arrayOf(userName, interval.first.toString(), interval.second.toString(), "0"))
                }

                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)

                // Runs on the main thread after the delete, so the list and listeners are changed
                // there.
                days.remove(day)

                listeners.forEach { it.onChanged() }
            }
        }

    }

}
