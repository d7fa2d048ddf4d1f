package com.calbevo.activities.workout

import java.util.Locale

/**
 * A speed given in km/h as text with one decimal, in mph when isFeet: 10.0 gives "10.0" or "6.2".
 */
fun speedStringFromValue(isFeet: Boolean, kmh: Double): String =
    String.format(Locale.getDefault(), "%.1f", if (isFeet) kmh / 1.609344 else kmh)
