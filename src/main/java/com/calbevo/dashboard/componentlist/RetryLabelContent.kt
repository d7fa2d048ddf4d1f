/*
 * A composable row-scope lambda that shows the localized retry string. As an object with no
 * fields, it holds no state and one instance serves every caller.
 */
package com.calbevo.dashboard.componentlist

import androidx.compose.foundation.layout.g0
import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda

internal object RetryLabelContent : Lambda<Unit>(3), (g0, Composer<*>, Int) -> Unit {
    override fun invoke(rowScope: g0, composer: Composer<*>, changed: Int) {
        // After bits 1 and 2 are set, the body is skipped only if bit 4 is set and bits 0, 3 and 6
        // are clear; changed = 0x10, for example, skips.
        if ((((changed or 6) and 0x5b) xor 0x12) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val label = androidx.compose.ui.r.a.b(com.aidmed.R.string.retry, composer)
            androidx.compose.material.o2.b(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, null, false, 0, null, null,
                composer, 0, 0, 65534)
        }
    }
}
