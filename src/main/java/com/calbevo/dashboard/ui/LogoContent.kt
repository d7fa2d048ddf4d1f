/*
 * Draws the device logo drawable tinted by a color chosen from themeState: the caption color when
 * true, the info color when false. ButtonRowContent passes its isLoading state here.
 */
package com.calbevo.dashboard.ui

import androidx.compose.foundation.layout.l
import androidx.compose.runtime.j_2
import androidx.compose.runtime.x0
import androidx.compose.ui.graphics.R.k
import androidx.compose.ui.graphics.r
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

internal class LogoContent(
    private val themeState: x0<Boolean>
) : (j_2, Int) -> Unit {

    override fun invoke(composer: j_2, changed: Int) {
        var i = changed
        // Bits 0, 1 and 3 of changed are checked. changed 2 gives 2 xor 2 = 0, so R() is
        // consulted, and a true result calls r0() instead of drawing. changed 3 gives 1 and goes
        // straight to drawing.
        if ((i and 11) xor 2 == 0 && (composer).R()) {
            (composer).r0()
        } else {
            val bitmapPainter = androidx.compose.animation.b_2.k2(R.drawable.ic_calbevo_device_logo_light, composer, 0)
            val color = if (themeState.value) {
                composer.z0(-2105580563)
                ThemeTokens.getCaptionColor(composer)
            } else {
                composer.z0(-2105580527)
                ThemeTokens.getInfoColor(composer)
            }.also { (composer).F() }
            // SrcIn blending keeps the logo's shape and paints it in the chosen color.
            val colorFilter = r(color, androidx.compose.ui.graphics.j_2.SrcIn, null)
            val modifier = l.J(androidx.compose.ui.h_2.b, 36f)
            val contentScale = androidx.compose.ui.p.c_2.a_4.a()
            (composer).A0(-816801011, "C(Image)P(4,5!1,3)113@4985L34,112@4964L192:Image.kt#71ulvw")
            val alignment = androidx.compose.ui.b_2.a_4.d()
            androidx.compose.foundation.b_2.b(k.e(bitmapPainter, composer), modifier, alignment, contentScale, 1.0f, colorFilter, composer, 56, 0)
            (composer).F()
        }
    }
}
