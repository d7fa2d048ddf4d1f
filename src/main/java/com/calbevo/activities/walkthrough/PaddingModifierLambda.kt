package com.calbevo.activities.walkthrough

import androidx.compose.foundation.layout.d_2
import androidx.compose.foundation.layout.y

internal class PaddingModifierLambda(private val padding: y) : Function1<d_2, Unit> {
    override fun invoke(scope: d_2) {
        // The trailing 28 is passed unchanged here and in the three spacing lambdas below.
        d_2.m(scope, scope.g().e(), scope.g().c(), 0.0f, 0.0f, 0.0f, 28)
        // The 20f is constant; only the anchor comes from padding.
        scope.j().b(padding.b(), 20f)
    }
}
