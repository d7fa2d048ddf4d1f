package com.calbevo.dashboard.ui

import androidx.compose.foundation.layout.d_2

internal object DefaultPaddingLambda : (d_2) -> Unit {

    override fun invoke(scope: d_2) {
        d_2.e_2.c(scope.j(), scope.g().f(), 0.0f, 2)
        d_2.e_2.c(scope.d(), scope.g().b(), 0.0f, 2)
        // All three values come from scope.g(), with no outside reference.
        d_2.f_2.d(scope.e(), scope.g().c(), 0.0f, 2)
    }
}
