/*
 * Holds a start and end Date with two flags, and its getters return epoch milliseconds.
 */
package com.calbevo.log

import java.util.Date

data class ComponentDateRange(val startDate: Date, val endDate: Date, val historic: Boolean, val current: Boolean) {
    fun getEndTime(): Long {
        return endDate.time
    }

    fun getStartTime(): Long {
        return startDate.time
    }
}
