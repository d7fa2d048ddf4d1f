/*
 * Models one time window of measurements whose rate, temperature and respiration are fetched one
 * after another and exposed as state flows for the UI. load marks the group as fetching and starts
 * the rate request, and the callbacks call the companion fetch functions to request the next
 * value. Each value starts as the failure placeholder and keeps it until a callback writes a
 * result.
 */
package com.calbevo.activities.selectecggroup

import com.calbevo.dashboard.header.LoadState
import com.calbevo.upload.ApiClientProvider

import kotlinx.coroutines.flow.MutableStateFlow

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal const val FAILED_DATA_STRING = "--"

/**
 * Only start and end take part in equals and hashCode, so two groups for the same window are equal
 * whatever their loaded values.
 */
data class EcgGroup(private val start: String, private val end: String) {
    val state = MutableStateFlow(LoadState.None)
    val rate = MutableStateFlow(FAILED_DATA_STRING)
    val temperature = MutableStateFlow(FAILED_DATA_STRING)
    val respiration = MutableStateFlow(FAILED_DATA_STRING)

    /**
     * Parsing treats the strings as UTC, but the Calendar uses the device's default zone, so the
     * shown hours are local: a start at 08:05:00 UTC reads 08:05 only on a UTC device. Hours and
     * minutes are zero-padded, and a parse failure returns the dashed placeholder.
     */
    fun formatTimeRange(): String {
        try {
            val startDate = DATE_FORMAT.parse(start)
            val endDate = DATE_FORMAT.parse(end)

            if (startDate != null && endDate != null) {
                val startCal = Calendar.getInstance()
                startCal.time = startDate
                val startTime = startCal.get(Calendar.HOUR_OF_DAY).toString().padStart(2, '0') + ":" +
                    startCal.get(Calendar.MINUTE).toString().padStart(2, '0')

                val endCal = Calendar.getInstance()
                endCal.time = endDate
                val endTime = endCal.get(Calendar.HOUR_OF_DAY).toString().padStart(2, '0') + ":" +
                    endCal.get(Calendar.MINUTE).toString().padStart(2, '0')

                return "$startTime - $endTime"
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return "--:-- - --:--"
    }

    fun load() {
        state.value = LoadState.Fetching
        val api = ApiClientProvider.api
        // Starts the chain. RateCallback requests the temperature and TemperatureCallback the
        // respiration.
        api.getPulseSessions(start, end, "day", "\$avg").enqueue(RateCallback(this))
    }

    companion object {
        private val DATE_FORMAT: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            .apply { timeZone = TimeZone.getTimeZone("UTC") }

        public fun fetchRespiration(group: EcgGroup) {
            ApiClientProvider.api.getRespirationSessions(
                group.start,
                group.end,
                "day"
            ).enqueue(RespirationCallback(group))
        }

        public fun fetchTemperature(group: EcgGroup) {
            ApiClientProvider.api.getTemperatureSessions(
                group.start,
                group.end,
                "day"
            ).enqueue(TemperatureCallback(group))
        }
    }
}
