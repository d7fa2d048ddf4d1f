/*
 * Holds an hours, minutes and seconds triple, with no range checks or normalisation.
 */
package com.calbevo.dashboard.header

data class HmsTime(val hours: Int, val minutes: Int, val seconds: Int) {
    override fun toString(): String = "HMS(h=$hours, m=$minutes, s=$seconds)"
}
