package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composer

private class ContentRecomposeLambda(private val changedFlags: Int) : (Composer?, Int) -> Unit {
    override fun invoke(p1: Composer?, p2: Int) {
        // Only the flags are captured; the low bit forces the hint to recompose.
        PulsoxPlacementHint(p1, changedFlags or 0x1)
    }
}
