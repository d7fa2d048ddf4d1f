package com.calbevo.ui

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The value rounded half up to the given number of decimal places: round(36.65, 1) gives 36.7.
 */
fun round(value: Double, places: Int): Double =
    BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).toDouble()
