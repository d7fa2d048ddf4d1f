package com.calbevo.activities.walkthrough

import android.content.Context
import androidx.compose.foundation.layout.g0
import androidx.compose.material.G
import androidx.compose.material.H
import androidx.compose.material.o2
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.u
import com.calbevo.theme.AppTypography

/**
 * Matches LoginButtonContent except for the label and the colour, which is read through
 * composer.v(H.c()) on each draw.
 */
internal class RegisterButtonContent(
    private val context: Context,
) : Function3<g0, Composer, Int, Unit> {
    override fun invoke(scope: g0, composer: Composer, flags: Int) {
        val intValue = flags
        // Draw unless nothing changed and the composer may skip this group
        if ((((intValue or 6) and 0x5b) xor 0x12) != 0 || !composer.R()) {
            // Labels of any length are drawn unpadded; only PageButtonContent pads short ones.
            o2.b(
                context.getString(com.aidmed.R.string.register),
                null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                null, false, 0, null, u.b(
                    AppTypography.getTypography().f(), (composer.v(H.c()) as G).h(),
                    0L, null, null, null, null, null, 0L,
                    null, null, null, 0L, null, null, null, null, 0L, null, 262142
                ), composer, 0, 0, 32766
            )
        } else {
            composer.r0()
        }
    }
}
