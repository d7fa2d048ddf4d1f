/*
 * Passes the fixed label "Anuluj" and the current composer to o2.b, unless the changed flags match
 * the pattern tested below and the composer's R() check also holds, in which case it calls r0()
 * instead.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.foundation.layout.g0
import androidx.compose.material.o2
import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda

/**
 * Declared as an object, so every use shares this single stateless instance.
 */
internal object CancelButtonLambda : Lambda<Unit>(3), Function3<g0, Composer, Int, Unit> {
    override fun invoke(p1: g0, p2: Composer, p3: Int) {
        val `$composer` = p2
        val `$changed` = p3
        // ORing with 0x6 always sets bits 1 and 2, so a changed value of 0 gives 0x6.
        val `$dirty` = `$changed` or 0x6
        // For example, a changed value of 0x12 gives a dirty value of 0x16, and 0x16 and 0x5b is
        // 0x12.
        if (`$dirty` and 0x5b == 0x12 && `$composer`.R()) {
            `$composer`.r0()
        } else {
            o2.b(
                "Anuluj",
                null,
                0L,
                0L,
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
                `$composer`,
                0x6,
                0x0,
                65534
            )
        }
    }
}
