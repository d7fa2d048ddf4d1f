/*
 * Builds the day's summary from local records: it queries the repository for the signed-in user
 * over the whole calendar day of fromDate, averages pulse, temperature and respiration-rate
 * readings across all records, and publishes the means on the main dispatcher together with
 * isSyncing and the DataLoaded state.
 */
package com.calbevo.dashboard.measurements

import android.util.Pair
import com.calbevo.database.VitalsDatabaseHelper
import com.calbevo.managers.AuthManager
import com.calbevo.dashboard.header.LoadState
import java.sql.Timestamp
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DailySummaryViewModel.loadLocal() {
    val db = repository
    val day = fromDate
    val user = AuthManager.getInstance().keyEmail
    // Any missing input zeroes the three values on the calling context and returns, leaving state
    // and isSyncing as they were.
    if (db == null || day == null || user == null) {
        heartRate.value = 0
        temperature.value = 0f
        respirationRate.value = 0
        return
    }

    // Range covering the whole selected day
    val cal = Calendar.getInstance().apply {
        time = day
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    val from = Timestamp(cal.time.time)
    // Adding a calendar day instead of 24 hours keeps the end at the next midnight across month or
    // year ends and daylight-saving changes, e.g. 14:30 on 31 Dec gives 00:00 31 Dec to 00:00 1
    // Jan.
    cal.add(Calendar.DAY_OF_YEAR, 1)
    val to = Timestamp(cal.time.time)

    val range = Pair(from, to)

    val records = db.queryMeasurements(
        user,
        range.first, range.second,
        true, true, false, true,
        false, true,
    )

    var pulseSum = 0
    var pulseCount = 0
    var tempSum = 0f
    var tempCount = 0
    var rateSum = 0
    var rateCount = 0

    for (record in records) {
        record.getTemperatures()?.let { temps ->
            for (t in temps) {
                tempSum += t.`object`
                tempCount++
            }
        }
        record.getPulse()?.let { p ->
            for (v in p) pulseSum += v
            pulseCount += p.size
        }
        record.getRespirationRate()?.let { r ->
            for (v in r) rateSum += v
            rateCount += r.size
        }
    }

    // isSyncing and DataLoaded are set even when no records were found.
    withContext(Dispatchers.Main) {
        // heartRate takes the pulse mean, temperature the temperature mean and respirationRate the
        // respiration-rate mean. Integer means are truncated, e.g. 214 / 3 = 71.33 gives 71.
        heartRate.value = if (pulseCount > 0) (pulseSum.toFloat() / pulseCount).toInt() else 0
        // Temperature keeps its fraction, e.g. 36.5 and 36.9 give 36.7.
        temperature.value = if (tempCount > 0) tempSum / tempCount else 0f
        respirationRate.value = if (rateCount > 0) (rateSum.toFloat() / rateCount).toInt() else 0
        isSyncing.value = true
        state.value = LoadState.DataLoaded
    }
}
