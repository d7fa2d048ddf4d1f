/*
 * Turns a count of seconds into an hours, minutes and seconds string, either joined by colons or
 * marked with h, m and s suffixes. Each unit can always appear, appear only when nonzero, or never
 * appear. The units are appended in order from hours to seconds. Flags record which larger units
 * were written, so each later unit knows whether it needs a leading colon. When no larger unit was
 * written, seconds show the whole total instead of the remainder.
 */
package com.calbevo.log

object TimeFormatter {

    /**
     * WhenNotZero for minutes also counts the hours, so minutes show as 00 when hours are nonzero.
     */
    enum class Visibility {
        Show,
        WhenNotZero,
        Hidden
    }

    enum class SeparatorStyle {
        Colon,
        ShortNames
    }

    /**
     * For 3725 with every unit shown and padding on, the parts are 1 h, 2 m and 5 s, giving
     * "1:02:05" in Colon style or "1h 02m 05s" in ShortNames style; hours are never padded.
     */
    fun format(
        totalSeconds: Int,
        hoursVisibility: Visibility,
        minutesVisibility: Visibility,
        secondsVisibility: Visibility,
        formatting: SeparatorStyle = SeparatorStyle.Colon,
        padded: Boolean = true
    ): String {
        val seconds = totalSeconds % 60
        val minutes = (totalSeconds / 60) % 60
        // Hours are not wrapped at 24, so 90000 seconds gives 25 hours.
        val hours = totalSeconds / 3600

        var result = ""
        var includedHours = false
        var includedMinutes = false

        if (hoursVisibility == Visibility.Show || (hoursVisibility == Visibility.WhenNotZero && hours > 0)) {
            result += if (formatting == SeparatorStyle.ShortNames) "${hours}h " else hours.toString()
            includedHours = true
        }

        // For 3605 with hours shown, minutes appear as "00" because hours > 0, giving "1:00:05"
        // rather than "1:05".
        if (minutesVisibility == Visibility.Show || (minutesVisibility == Visibility.WhenNotZero && (minutes > 0 || hours > 0))) {
            if (includedHours && formatting == SeparatorStyle.Colon) {
                result += ":"
            }
            val minutesStr = if (padded) minutes.toString().padStart(2, '0') else minutes.toString()
            result += if (formatting == SeparatorStyle.ShortNames) "${minutesStr}m " else minutesStr
            includedMinutes = true
        }

        when (secondsVisibility) {
            Visibility.Show -> {
                // With no larger unit written, totalSeconds is used whole, so 125 with hours and
                // minutes hidden prints "125", not "05".
                if (!includedHours && !includedMinutes) {
                    val secondsStr = if (padded) totalSeconds.toString().padStart(2, '0') else totalSeconds.toString()
                    result += secondsStr
                } else {
                    // In Colon style the colon goes before seconds whenever hours or minutes were
                    // written, even if minutes were hidden.
                    if (formatting == SeparatorStyle.Colon) result += ":"
                    result += if (padded) seconds.toString().padStart(2, '0') else seconds.toString()
                }
                if (formatting == SeparatorStyle.ShortNames) result += "s"
            }

            Visibility.WhenNotZero -> {
                if (!includedHours && !includedMinutes) {
                    // For an input of 0 with the larger units omitted, nothing is appended here,
                    // and the result can be an empty string.
                    if (totalSeconds > 0) {
                        val secondsStr = if (padded) totalSeconds.toString().padStart(2, '0') else totalSeconds.toString()
                        result += secondsStr
                        if (formatting == SeparatorStyle.ShortNames) result += "s"
                    }
                } else {
                    // A zero remainder is dropped, so 120 with minutes shown prints "02" in Colon
                    // style.
                    if (seconds > 0) {
                        if (formatting == SeparatorStyle.Colon) result += ":"
                        result += if (padded) seconds.toString().padStart(2, '0') else seconds.toString()
                        if (formatting == SeparatorStyle.ShortNames) result += "s"
                    }
                }
            }

            Visibility.Hidden -> {
            }
        }

        return result
    }
}
