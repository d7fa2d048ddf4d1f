/*
 * Formats and parses server timestamps with one fixed pattern: to the second, a literal T between
 * date and time, and no zone suffix.
 */
package com.calbevo.covid19.main

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The server's date-time strings: ISO-8601 without a zone, in UTC. */
object DateUtils {
    private const val PATTERN = "yyyy-MM-dd'T'HH:mm:ss"

    /** Parses as local time; callers shift the result by the UTC offset. */
    fun getDateFormat(): DateFormat = SimpleDateFormat(PATTERN, Locale.US)

    /**
     * A new formatter is built on every call, so no SimpleDateFormat instance is shared between
     * threads.
     */
    fun toRequestString(date: Date): String =
        SimpleDateFormat(PATTERN, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
}

fun Date.toRequestString(): String = DateUtils.toRequestString(this)
