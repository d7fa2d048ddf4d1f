package com.calbevo.covid19.examination.animation

import androidx.compose.foundation.layout.g0
import androidx.compose.material.Text
import androidx.compose.runtime.Composer

internal object CancelButtonContent : (g0, Composer, Int) -> Unit {
    /**
     * After or 0x6 and and 0x5B, intValue 0x12 or 0x10 gives 0x12 and may skip. intValue 0 gives 2
     * and draws.
     */
    override fun invoke(scope: g0, composer: Composer, intValue: Int) {
        // Draw unless nothing changed and the composer may skip this group
        if (intValue or 0x6 and 0x5B != 0x12 || !composer.R()) {
            Text(
                text = "Anuluj",
            )
        } else {
            composer.r0()
        }
    }
}
