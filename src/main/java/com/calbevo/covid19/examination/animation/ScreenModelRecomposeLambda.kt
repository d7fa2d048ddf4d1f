/*
 * When invoked, renders SpO2Row for the stored screen model and passes on the stored flags.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composer
import com.calbevo.covid19.examination.ExaminationFullState

private class ScreenModelRecomposeLambda(
    private val screenModel: ExaminationFullState,
    private val changedFlags: Int,
) : (Composer?, Int) -> Unit {

    override fun invoke(p1: Composer?, p2: Int) {
        // Ignores p2; the stored flags are passed on with bit 0 set.
        SpO2Row(screenModel, p1, changedFlags or 0x1)
    }
}
