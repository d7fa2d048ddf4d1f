package com.calbevo.activities.walkthrough

import android.content.Context
import androidx.compose.foundation.layout.g0
import androidx.compose.material.o2
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.u
import com.calbevo.theme.AppTypography

/**
 * Unlike the register button, the text colour here is fixed by q.h(), not read through
 * composer.v(H.c()).
 */
internal class LoginButtonContent(
    private val context: Context,
) : Function3<g0, Composer, Int, Unit> {
    override fun invoke(scope: g0, composer: Composer, flags: Int) {
        val intValue = flags
        // Draw unless nothing changed and the composer may skip this group
        if ((((intValue or 6) and 0x5b) xor 0x12) != 0 || !composer.R()) {
            // No modifier is passed, so unlike page buttons no label gets extra padding.
            o2.b(
                context.getString(com.aidmed.R.string.login),
                null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                null, false, 0, null, u.b(
                    AppTypography.getTypography().f(), androidx.compose.ui.graphics.q.h(),
                    0L, null, null, null, null, null, 0L,
                    null, null, null, 0L, null, null, null, null, 0L, null, 262142
                ), composer, 0, 0, 32766
            )
        } else {
            composer.r0()
        }
    }
}
