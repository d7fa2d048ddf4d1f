/*
 * Supplies the composable content for a walkthrough page button, reading the label from whichever
 * page currentPage holds each time it runs and choosing padding from the label's length.
 */
package com.calbevo.activities.walkthrough

import android.content.Context
import androidx.compose.foundation.layout.g0
import androidx.compose.foundation.layout.l
import androidx.compose.material.G
import androidx.compose.material.H
import androidx.compose.material.o2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.x0
import androidx.compose.ui.h_2
import androidx.compose.ui.text.u
import com.calbevo.theme.AppTypography

/**
 * Keeps only the context and the page holder, so the label follows the current page at each call.
 */
internal class PageButtonContent(
    private val context: Context,
    private val currentPage: x0<WalkthroughPage>,
) : Function3<g0, Composer, Int, Unit> {
    override fun invoke(scope: g0, composer: Composer, flags: Int) {
        val intValue = flags
        // Draw unless nothing changed and the composer may skip this group
        if ((((intValue or 6) and 0x5b) xor 0x12) != 0 || !composer.R()) {
            // The current page's buttonText() must not be null, or !! throws; for example, a
            // 4-character label gets 16f, while a 9-character or empty label gets 0f.
            o2.b(
                context.getString(currentPage.value.buttonText()!!),
                // Short labels get horizontal padding
                l.v(h_2.b, if (context.getString(
                        currentPage.value.buttonText()!!
                    ).length in 1..5
                ) 16f else 0f, 0f, 2),
                0L, 0L, null, null, null, 0L, null, null, 0L,
                null, false, 0, null,
                u.b(
                    AppTypography.getTypography().f(), (composer.v(H.c()) as G).h(),
                    0L, null, null, null, null, null,
                    0L, null, null, null, 0L, null, null, null, null,
                    0L, null, 262142
                ), composer, 0, 0, 32764
            )
        } else {
            composer.r0()
        }
    }
}
