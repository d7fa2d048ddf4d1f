package com.calbevo.theme

import androidx.compose.material.Typography
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.aidmed.R

/**
 * Default Material styles, used as the base for the text styles below that only need their font
 * family swapped.
 */
private val emptyTypography = Typography()

/**
 * Separate family used only by h4; each Font entry binds one resource file to one weight.
 */
private val Avenir_ = FontFamily(
  Font(
    R.font.avenir_roman, FontWeight.l, FontStyle.Normal
  ), Font(
    R.font.avenir_black, FontWeight.f, FontStyle.Normal
  )
)

/**
 * Main family; it is also the default family, so any style without its own family falls back to
 * it.
 */
private val AvenirNextFamily = FontFamily(
  Font(
    R.font.avenir_next_regular, FontWeight.l, FontStyle.Normal), Font(
    R.font.avenir_next_medium, FontWeight.j, FontStyle.Normal), Font(
    R.font.avenir_next_demi_bold, FontWeight.m, FontStyle.Normal), Font(
    R.font.avenir_next_bold, FontWeight.e, FontStyle.Normal
  )
)

/**
 * h1 to h6 are fully specified here, while subtitle, body, button, caption and overline keep the
 * default sizes and weights and change only the family.
 */
private val typography = Typography (

  defaultFontFamily = AvenirNextFamily,

  h1 = TextStyle(fontSize = 32.sp, fontWeight = FontWeight.j, lineHeight = 37.5.sp, fontFamily = AvenirNextFamily),

  h2 = TextStyle(fontFamily = AvenirNextFamily, fontSize = 21.sp, fontWeight = FontWeight.m, lineHeight = 28.sp, color = Color.h),

  h3 = TextStyle(fontFamily = AvenirNextFamily, fontSize = 16.sp, fontWeight = FontWeight.l, color = Color.h),

  h4 = TextStyle(fontFamily = Avenir_, fontSize = 14.sp, fontWeight = FontWeight.f, letterSpacing = 2.0.sp, color = Color.h),

  h5 = TextStyle(fontFamily = AvenirNextFamily, fontSize = 14.sp, fontWeight = FontWeight.e, color = ThemeTokens.colors.outline),

  h6 = TextStyle(fontFamily = AvenirNextFamily, fontSize = 10.sp, fontWeight = FontWeight.j, color = Color.h),

  subtitle1 = emptyTypography.subtitle1.copy(fontFamily = AvenirNextFamily),
  subtitle2 = emptyTypography.subtitle2.copy(fontFamily = AvenirNextFamily),
  body1 = emptyTypography.body1.copy(fontFamily = AvenirNextFamily),
  body2 = emptyTypography.body2.copy(fontFamily = AvenirNextFamily),
  button = emptyTypography.button.copy(fontFamily = AvenirNextFamily),
  caption = emptyTypography.caption.copy(fontFamily = AvenirNextFamily),
  overline = emptyTypography.overline.copy(fontFamily = AvenirNextFamily),
)

/**
 * Always returns the same instance, built once when the file loads.
 */
fun getTypography(): Typography {
  return typography;
}
