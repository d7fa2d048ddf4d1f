package com.calbevo.activities.walkthrough

import androidx.compose.foundation.layout.d_2
import androidx.compose.foundation.layout.y

/**
 * Identical to SpacedItemLambda; both read spacer.f() and pass gap unchanged.
 */
internal class SpacedItemAltLambda(
    private val spacer: y,
    private val gap: Float,
) : Function1<d_2, Unit> {
    override fun invoke(scope: d_2) {
        d_2.m(scope, scope.g().e(), scope.g().c(), 0.0f, 0.0f, 0.0f, 28)
        scope.d().b(spacer.f(), gap)
    }
}
