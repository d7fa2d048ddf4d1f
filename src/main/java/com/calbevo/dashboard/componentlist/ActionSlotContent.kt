/*
 * Wraps ComponentActionSlot as a two-argument composable lambda. It forwards the stored action and
 * the stored changed value with its lowest bit set.
 */
package com.calbevo.dashboard.componentlist

import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda

internal class ActionSlotContent(
    private val action: () -> Unit,
    private val changed: Int
) : Lambda<Unit>(2), (Composer<*>, Int) -> Unit {
    override fun invoke(composer: Composer<*>, invokeChanged: Int) {
        ComponentActionSlot(action, composer, changed or 1)
    }
}
