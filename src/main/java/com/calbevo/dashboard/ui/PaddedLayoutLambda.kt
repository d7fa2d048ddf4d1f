/*
 * Pairs scope.j() with padding.b() via d_2.e_2.c, and scope.h() and scope.e() with padding.e() and
 * padding.c() via d_2.f_2.d, all passing 0.0f and 2. ButtonRowContent uses it for the label and
 * passes deviceButtonRef.
 */
package com.calbevo.dashboard.ui

import androidx.compose.foundation.layout.d_2
import androidx.compose.foundation.layout.y

internal class PaddedLayoutLambda(
    private val padding: y
) : (d_2) -> Unit {

    override fun invoke(constraintsScope: d_2) {
        d_2.e_2.c(
            constraintsScope.j(),
            padding.b(),
            0.0f,
            2
        )
        d_2.f_2.d(
            constraintsScope.h(),
            padding.e(),
            0.0f,
            2
        )
        d_2.f_2.d(
            constraintsScope.e(),
            padding.c(),
            0.0f,
            2
        )
    }
}
