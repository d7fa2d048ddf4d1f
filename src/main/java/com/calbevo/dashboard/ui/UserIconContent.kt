package com.calbevo.dashboard.ui

import androidx.compose.foundation.layout.l
import androidx.compose.runtime.j_2
import androidx.compose.ui.graphics.R.k
import androidx.compose.ui.graphics.r
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

internal object UserIconContent : (j_2, Int) -> Unit {

    override fun invoke(composer: j_2, changed: Int) {
        var i = changed
        if ((i and 11) xor 2 == 0 && (composer).R()) {
            (composer).r0()
        } else {
            val bitmapPainter = androidx.compose.animation.b_2.k2(R.drawable.ic_user_solid, composer, 0)
            val modifier = l.J(androidx.compose.ui.h_2.b, 20f)
            val contentScale = androidx.compose.ui.p.c_2.a_4.a()
            val color = ThemeTokens.getTopBarTextColor(composer)
            // SrcIn keeps only the drawable's shape and paints it in the top bar text color, so
            // the icon follows the theme.
            val colorFilter = r(color, androidx.compose.ui.graphics.j_2.SrcIn, null)
            (composer).A0(-816801011, "C(Image)P(4,5!1,3)113@4985L34,112@4964L192:Image.kt#71ulvw")
            val alignment = androidx.compose.ui.b_2.a_4.d()
            // A0 before this call and F() after it must stay paired.
            androidx.compose.foundation.b_2.b(k.e(bitmapPainter, composer), modifier, alignment, contentScale, 1.0f, colorFilter, composer, 56, 0)
            (composer).F()
        }
    }
}
