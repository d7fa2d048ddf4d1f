/*
 * Derives a button modifier inside a composable three-argument lambda. The incoming modifier first
 * goes through one of two call chains, picked by a check on the composer. Then, only when a retry
 * callback exists, it goes through one more call that receives that callback. All of this runs
 * inside a replaceable group that is opened first and closed just before the result is returned.
 */
package com.calbevo.dashboard.componentlist

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import kotlin.jvm.internal.Lambda

internal class ButtonModifier(
    private val onRetryByButtonClick: (() -> Unit)?
) : Lambda<Modifier>(3), (Modifier, Composer<*>, Int) -> Modifier {
    override fun invoke(modifier: Modifier, composer: Composer<*>, changed: Int): Modifier {
        composer.startReplaceableGroup(357513518)
        var buttonModifier: Modifier
        // Dark theme gets a border, light theme a shadow.
        if (d.b.a.a.a.F(composer, -2127298310, "C(isDarkThemeEnabled)", composer)) {
            val paddedModifier = androidx.compose.foundation.layout.l.o(androidx.compose.foundation.layout.l.y(modifier, 12f), 0.0f, 1)
            buttonModifier = androidx.compose.foundation.e_2.c(paddedModifier, 1f, androidx.compose.ui.graphics.q.h(),
                androidx.compose.foundation.Z.g_2.b(20))
        } else {
            buttonModifier = androidx.compose.ui.k.f_2.e(
                androidx.compose.foundation.layout.l.o(androidx.compose.foundation.layout.l.y(modifier, 12f), 0.0f, 1),
                8f, androidx.compose.foundation.Z.g_2.b(20), false, 4)
        }
        // With no callback, an empty group is still opened and closed, so each branch leaves a
        // group in the same place and the modifier goes back unchanged from the styling step.
        if (onRetryByButtonClick == null) {
            composer.startReplaceableGroup(357513938)
            composer.endReplaceableGroup()
        } else {
            composer.startReplaceableGroup(357513972)
            // The callback is the only non-default argument here; the returned modifier wraps the
            // styled one.
            buttonModifier = androidx.compose.foundation.b_2.h(buttonModifier, false, null, null, null, null, null, null, null,
                onRetryByButtonClick, composer, 0, 255)
            composer.endReplaceableGroup()
        }
        composer.endReplaceableGroup()
        return buttonModifier
    }
}
