/*
 * Two-valued flag marking data as either up to date or out of date.
 */
package com.calbevo.covid19.examination.animation

enum class DataFreshness {
    UpToDate,
    OutOfDate
}
