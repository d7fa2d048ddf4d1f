package com.calbevo.activities.walkthrough

import androidx.compose.foundation.layout.d_2

internal class FixedSpacingLambda(private val spacing: Float) : Function1<d_2, Unit> {
    override fun invoke(scope: d_2) {
        d_2.m(scope, scope.g().e(), scope.g().c(), 0.0f, 0.0f, 0.0f, 28)
        // Spacing is passed unchanged from the constructor, so zero or negative values go straight
        // through.
        scope.d().b(scope.g().b(), spacing)
    }
}
