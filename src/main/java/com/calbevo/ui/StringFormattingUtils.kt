package com.calbevo.ui

import java.util.Locale

/**
 * Text forms of measured values shown on the screens.
 */
object StringFormattingUtils {

    /**
     * The temperature with one decimal, in °F when isFahrenheit, else in °C: 36.6 gives "36.6 °C"
     * or "97.9 °F".
     */
    fun temperatureStringFromValue(isFahrenheit: Boolean, celsius: Float): String =
        if (isFahrenheit) String.format(Locale.getDefault(), "%.1f °F", celsius * 9f / 5f + 32f)
        else String.format(Locale.getDefault(), "%.1f °C", celsius)
}
