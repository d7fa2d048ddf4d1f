package com.calbevo.activities.walkthrough

import androidx.compose.foundation.layout.d_2

// Centres the element in its parent on both axes (bias 0.5, no margins).
internal object PaddingLambda : Function1<d_2, Unit> {
    override fun invoke(scope: d_2) {
        scope.apply {
            l(g().e(), g().c(), 0.0f, 0.0f, 0.5f)
            // Same zero offsets and 0.5 bias as the line above, on the other pair.
            k(g().f(), g().b(), 0.0f, 0.0f, 0.5f)
        }
    }
}
