package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composer

internal class ChartRestartLambda(private val changed: Int) :
    Function2<Composer<*>, Int, Unit> {
    /**
     * The stored flags are passed with bit 0 set; the flags given at restart are ignored.
     */
    override fun invoke(composer: Composer<*>, flags: Int) {
        AirflowRow(composer, changed or 1)
    }

}
