/*
 * When invoked, renders PulsoxDisconnectedPanel for the stored view model and passes on the stored
 * flags.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composer
import com.calbevo.covid19.examination.ExaminationViewModel

private class ExaminationBodyContent(
    private val viewModel: ExaminationViewModel,
    private val changedFlags: Int,
) : (Composer?, Int) -> Unit {
    override fun invoke(p1: Composer?, p2: Int) {
        // Ignores p2; the stored flags are passed on with bit 0 set.
        PulsoxDisconnectedPanel(viewModel, p1, changedFlags or 0x1)
    }
}
