package com.calbevo.activities.profile.compose

import androidx.compose.animation.b_2
import androidx.compose.foundation.layout.l
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.R.k
import androidx.compose.ui.graphics.j_2
import androidx.compose.ui.graphics.r
import androidx.compose.ui.h_2
import androidx.compose.ui.p.c_2
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

/**
 * A single object, since it keeps no state. It draws the times icon tinted with the top bar text
 * colour.
 */
internal object CloseIconContent : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        val res = b_2.k2(R.drawable.ic_times_regular, composer, 0)
        androidx.compose.foundation.b_2.b(
            k.e(res, composer),
            l.J(h_2.b, 20f),
            androidx.compose.ui.b_2.a_4.d(),
            c_2.a_4.a(),
            1.0f,
            r(ThemeTokens.getTopBarTextColor(composer), j_2.SrcIn),
            composer,
            56,
            0
        )
    }
}
