package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composer

internal class IndicatorRestartLambda(private val changed: Int) : Function2<Composer<*>, Int, Unit> {
    override fun invoke(composer: Composer<*>, flags: Int) {
        // The stored flags are passed with bit 0 set; the flags given at restart are ignored.
        PulsoxTitleRow(composer, changed or 1)
    }

}
