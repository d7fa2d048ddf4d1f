/*
 * Pairs scope.j() and scope.d() with parts of scope.g() via d_2.e_2.c, and scope.e() with
 * padding.e() via d_2.f_2.d, all passing 0.0f and 2.
 */
package com.calbevo.dashboard.ui

import androidx.compose.foundation.layout.d_2
import androidx.compose.foundation.layout.y

internal class ContentPaddingLambda(
    private val padding: y
) : (d_2) -> Unit {

    override fun invoke(scope: d_2) {
        d_2.e_2.c(scope.j(), scope.g().f(), 0.0f, 2)
        d_2.e_2.c(scope.d(), scope.g().b(), 0.0f, 2)
        d_2.f_2.d(scope.e(), padding.e(), 0.0f, 2)
    }
}
