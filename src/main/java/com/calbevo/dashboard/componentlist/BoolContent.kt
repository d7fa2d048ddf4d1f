/*
 * Wraps NoDataContent as a two-argument composable lambda. It forwards the stored flag and the
 * stored changed value with its lowest bit set.
 */
package com.calbevo.dashboard.componentlist

import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda

internal class BoolContent(
    private val loadState: Boolean,
    private val changed: Int
) : Lambda<Unit>(2), (Composer<*>, Int) -> Unit {
    override fun invoke(composer: Composer<*>, invokeChanged: Int) {
        NoDataContent(loadState, composer, changed or 1)
    }
}
