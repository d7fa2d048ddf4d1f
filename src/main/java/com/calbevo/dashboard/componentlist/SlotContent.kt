package com.calbevo.dashboard.componentlist

import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda

internal class SlotContent(
    private val content: (Composer<*>, Int) -> Unit,
    private val changed: Int
) : Lambda<Unit>(2), (Composer<*>, Int) -> Unit {
    override fun invoke(composer: Composer<*>, invokeChanged: Int) {
        if (((invokeChanged and 0xb) xor 2) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Bits 4–6 of the captured flags become bits 1–3 for content. For example, 0x70 shr 3
            // and 0xe gives 0xe.
            content(composer, (changed shr 3) and 0xe)
        }
    }
}
