/*
 * Averages all locally stored HRV values for the signed-in user in dateRange and posts the mean to
 * onHistoricHrv on the main dispatcher; a missing database or user returns without posting.
 */
package com.calbevo.dashboard.hrv

import com.calbevo.log.AppLogger
import com.calbevo.managers.AuthManager
import com.calbevo.models.VitalsRecord
import java.sql.Timestamp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HrvViewModel.loadLocal() {
    val db = VitalsRecord.getDatabase() ?: return
    val user = AuthManager.getInstance().keyEmail ?: return

    val records = db.queryMeasurements(
        user,
        Timestamp(dateRange.getStartTime()),
        Timestamp(dateRange.getEndTime()),
        true, true, false, true,
        false, true, false, false,
        false, false, false, true,
    )

    AppLogger.log("fetchLocalData, sessions: ${records.size}")

    var sum = 0.0
    var count = 0
    for (record in records) {
        AppLogger.log("fetchLocalData, respirations: ${record.getHrv()?.size}")
        sum += record.getHrv()?.sum() ?: 0
        count += record.getHrv()?.size ?: 0
    }

    // Values are pooled across records, so [50, 60] and [71] give 181 / 3 = 60 after truncation;
    // no values posts 0 instead of dividing.
    val avg = if (count == 0) 0 else (sum / count).toInt()

    withContext(Dispatchers.Main) {
        onHistoricHrv(avg)
    }
}
