/*
 * Lays out a row of two buttons and an optional percentage label, each tied to one of three refs
 * from the scope. The first button calls onClick and shows PlusIconContent. The second calls
 * onCancel and shows LogoContent built from isLoading, so its tint follows the loading state. The
 * label appears only while loading with a known percent, and its lambda refers to the second
 * button's ref.
 */
package com.calbevo.dashboard.ui

import androidx.compose.foundation.layout.F
import androidx.compose.foundation.layout.l
import androidx.compose.material.o2
import androidx.compose.material.u0
import androidx.compose.runtime.j_2
import androidx.compose.runtime.x0
import com.calbevo.theme.ThemeTokens

internal class ButtonRowContent(
    private val onClick: () -> Unit,
    private val changedFlags: Int,
    private val onCancel: () -> Unit,
    private val isLoading: x0<Boolean>,
    private val progressPercent: x0<Int?>
) : (F, j_2, Int) -> Unit {

    override fun invoke(scope: F, composer: j_2, changed: Int) {
        val refs = scope.a()
        val addButtonRef = refs.a()
        val deviceButtonRef = refs.b()
        val progressRef = refs.c()
        val baseModifier = androidx.compose.ui.h_2.b
        // ContentPaddingLambda gets deviceButtonRef, so the first button's lambda refers to the
        // second button's ref.
        val modifier = scope.c(
            l.r(baseModifier, 24f),
            addButtonRef,
            ContentPaddingLambda(deviceButtonRef)
        )
        // The flags argument keeps bits 10 to 12 of changedFlags and adds 24576: changedFlags 1024
        // gives 2, then 24578.
        u0.a(
            onClick,
            modifier,
            false,
            null,
            androidx.compose.runtime.E0.b_2.b(composer, -819892739, true, null, PlusIconContent),
            composer,
            changedFlags shr 9 and 14 or 24576,
            12
        )
        val modifier2 = scope.c(
            l.r(baseModifier, 24f),
            deviceButtonRef,
            DefaultPaddingLambda
        )

        // Same as the first button but with bits 16 to 18 (shr 15): changedFlags 65536 gives 2,
        // then 24578.
        u0.a(
            onCancel,
            modifier2,
            false,
            null,
            androidx.compose.runtime.E0.b_2.b(composer, -819893424, true, null, LogoContent(isLoading)),
            composer,
            changedFlags shr 15 and 14 or 24576,
            12
        )
        // Percentage label shown next to the device button
        if (isLoading.value && progressPercent.value != null) {
            // Each branch passes its own constant to z0, and the F() call after the if runs on
            // both paths.
            composer.z0(757916423)
            // A percent of 42 renders as "42%".
            val t = progressPercent.value.toString() + "%"
            val color = ThemeTokens.getTopBarTextColor(composer)
            val fontSize = androidx.compose.animation.b_2.B0(12)
            val modifier3 = scope.c(
                baseModifier,
                progressRef,
                PaddedLayoutLambda(deviceButtonRef)
            )
            o2.b(
                t,
                modifier3,
                color,
                fontSize,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                null,
                false,
                0,
                null,
                null,
                composer,
                3072,
                0,
                65520
            )
        } else {
            composer.z0(757916985)
        }
        (composer).F()
    }
}
