/*
 * Models one examination event that Gson fills from its raw JSON fields. The start and end strings
 * are parsed again through DateUtils on every property read and shifted by the device offset.
 * Nothing is cached, so durations and labels are recomputed on each call. getStrDate and
 * getStrType turn these values into uppercase labels.
 */
package com.calbevo.models

import android.content.Context
import androidx.annotation.Keep
import com.calbevo.CalbevoApplication
import com.calbevo.covid19.main.DateUtils
import com.aidmed.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Keep
class EventItem {
    @SerializedName("_id")
    val id: String? = null
    @SerializedName("type")
    val type: String? = null
    @SerializedName("startDate")
    val strRawStartDate: String? = null
    @SerializedName("endDate")
    val strRawEndDate: String? = null
    @SerializedName("description")
    var description: String? = null

    /**
     * Gives the whole seconds between end and start. If a raw string is missing, that side falls
     * back to the epoch: a missing end gives a negative result.
     */
    val durationInSeconds: Long
        get() {
            return (endDate.time - startDate.time) / 1000
        }

    /**
     * Converts to minutes with integer division, which truncates: 950 seconds gives 15.
     */
    val duration: Long
        get() {
            return durationInSeconds / 60
        }

    val startDate: Date
        get() {
            if (strRawStartDate == null) return Date(0)
            val date = DateUtils.getDateFormat().parse(strRawStartDate) ?: Date(0)
            // Shift the parsed date by the device's current UTC offset
            date.time += TimeZone.getDefault().getOffset(System.currentTimeMillis())
            return date
        }

    val endDate: Date
        get() {
            if (strRawEndDate == null) return Date(0)
            val date = DateUtils.getDateFormat().parse(strRawEndDate) ?: Date(0)
            // Shift the parsed date by the device's current UTC offset
            date.time += TimeZone.getDefault().getOffset(System.currentTimeMillis())
            return date
        }

    /**
     * Picks the day label from the day-of-year difference between now and the start. A difference
     * of 0 gives today and 1 gives yesterday. Any other value gives day and short month, for
     * example "3 Mar.".
     */
    fun getStrDate(context: Context): String {
        val startDate = Calendar.getInstance().apply { time = startDate }
        val daysAgo =
            Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - startDate.get(Calendar.DAY_OF_YEAR)

        val dateResult = when (daysAgo) {
            0 -> context.getText(R.string.today)
            1 -> context.getText(R.string.yesterday)
            else -> "${startDate.get(Calendar.DAY_OF_MONTH)} ${
                startDate.getDisplayName(
                    Calendar.MONTH,
                    Calendar.SHORT,
                    Locale.getDefault()
                )
            }."
        }
        // Requires the application context to be CalbevoApplication, or the cast throws.
        val timeText = when ((context.applicationContext as CalbevoApplication).is24HourClock) {
            true -> "${startDate.get(Calendar.HOUR_OF_DAY)}:${
                startDate.get(Calendar.MINUTE).toString().padStart(2, '0')
            }"
            false -> "${startDate.get(Calendar.HOUR)}:${
                startDate.get(Calendar.MINUTE).toString().padStart(2, '0')
            } " +
                    if (startDate.get(Calendar.AM_PM) == Calendar.AM) "AM" else "PM"
        }

        // For a start at 21:05, the time part is "21:05" on a 24-hour clock or "9:05 PM"
        // otherwise, and the whole string is then uppercased.
        return "$dateResult, $timeText".uppercase(Locale.getDefault())
    }

    /**
     * An unmatched type, including null, is recorded in Crashlytics as a non-fatal exception and
     * falls back to the generic examination label.
     */
    fun getStrType(context: Context) = when (type) {
        ExaminationType.Short.value -> context.getString(R.string.short_examination)
        ExaminationType.Night.value -> context.getString(R.string.night_examination)
        else -> {
            FirebaseCrashlytics.getInstance()
                .recordException(Exception("Unknown examination type $type"))
            context.getString(R.string.examination)
        }
    }.uppercase(Locale.getDefault())
}
