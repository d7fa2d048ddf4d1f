/*
 * Wraps ApplyDarkTheme as a two-argument composable lambda. It forwards the stored flag, the inner
 * content and the stored changed value with its lowest bit set, and ignores the invoke argument.
 */
package com.calbevo.dashboard.componentlist

import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda

internal class BoolSlotContent(
    private val isDarkThemeEnabled: Boolean,
    private val content: (Composer<*>, Int) -> Unit,
    private val changed: Int
) : Lambda<Unit>(2), (Composer<*>, Int) -> Unit {
    override fun invoke(composer: Composer<*>, invokeChanged: Int) {
        ApplyDarkTheme(isDarkThemeEnabled, content, composer, changed or 1)
    }
}
