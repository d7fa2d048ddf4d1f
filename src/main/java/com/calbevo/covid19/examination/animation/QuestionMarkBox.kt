package com.calbevo.covid19.examination.animation

import androidx.compose.foundation.layout.Box
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextAlign
import com.calbevo.theme.AppTypography

internal object QuestionMarkBox : (Composer, Int) -> Unit {
    /**
     * The expression is zero only when changed masked with 0xB equals 2. So changed 2 or 6 may
     * skip, and changed 3 always draws.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Draw unless nothing changed and the composer may skip this group
        if (changed and 0xB xor 0x2 != 0 || !composer.R()) {
            Box(
                contentAlignment = Alignment.Companion.d(),
            ) {
                Text(
                    text = "?",
                    style = AppTypography.h(),
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            composer.r0()
        }
    }
}
