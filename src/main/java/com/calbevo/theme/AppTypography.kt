/*
 * Builds one Material Typography for the app from two bundled font families, then exposes it along
 * with role-named aliases. The headings h1 to h6 get explicit sizes and weights, and most are
 * white. The remaining slots copy Material's default styles and swap only the font family. The
 * typography is created once, and AppTypography's getters read it on each access, so every alias
 * returns a style from that shared instance.
 */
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
 * A default Material Typography, used only as the source for the slots below that keep Material's
 * sizes and weights.
 */
private val emptyTypography = Typography()

/**
 * Compose picks the nearest available weight, so any weight requested from this family resolves to
 * one of these two faces.
 */
private val AvenirFamily = FontFamily(
  Font(
    R.font.avenir_roman, FontWeight.Normal, FontStyle.Normal
  ), Font(
    R.font.avenir_black, FontWeight.Black, FontStyle.Normal
  )
)

/**
 * Medium (h1, h6), SemiBold (h2) and Bold (h5) each have their own face here, so none of them is
 * synthesised.
 */
private val AvenirNextFamily = FontFamily(
  Font(
    R.font.avenir_next_regular, FontWeight.Normal, FontStyle.Normal), Font(
    R.font.avenir_next_medium, FontWeight.Medium, FontStyle.Normal), Font(
    R.font.avenir_next_demi_bold, FontWeight.SemiBold, FontStyle.Normal), Font(
    R.font.avenir_next_bold, FontWeight.Bold, FontStyle.Normal
  )
)

/**
 * h4 alone uses AvenirFamily, with Black weight and 2 sp letter spacing. h5's colour is read from
 * ThemeTokens once, when this property initialises, not each time the style is used.
 */
private val typography = Typography (

  defaultFontFamily = AvenirNextFamily,

  h1 = TextStyle(fontSize = 32.sp, fontWeight = FontWeight.Medium, lineHeight = 37.5.sp, fontFamily = AvenirNextFamily),

  h2 = TextStyle(fontFamily = AvenirNextFamily, fontSize = 21.sp, fontWeight = FontWeight.SemiBold, lineHeight = 28.sp, color = Color.White),

  h3 = TextStyle(fontFamily = AvenirNextFamily, fontSize = 16.sp, fontWeight = FontWeight.Normal, color = Color.White),

  h4 = TextStyle(fontFamily = AvenirFamily, fontSize = 14.sp, fontWeight = FontWeight.Black, letterSpacing = 2.0.sp, color = Color.White),

  h5 = TextStyle(fontFamily = AvenirNextFamily, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = ThemeTokens.colors.outline),

  h6 = TextStyle(fontFamily = AvenirNextFamily, fontSize = 10.sp, fontWeight = FontWeight.Medium, color = Color.White),

  subtitle1 = emptyTypography.subtitle1.copy(fontFamily = AvenirNextFamily),
  subtitle2 = emptyTypography.subtitle2.copy(fontFamily = AvenirNextFamily),
  body1 = emptyTypography.body1.copy(fontFamily = AvenirNextFamily),
  body2 = emptyTypography.body2.copy(fontFamily = AvenirNextFamily),
  button = emptyTypography.button.copy(fontFamily = AvenirNextFamily),
  caption = emptyTypography.caption.copy(fontFamily = AvenirNextFamily),
  overline = emptyTypography.overline.copy(fontFamily = AvenirNextFamily),
)

/**
 * Returns the shared instance, so repeated calls never build a new Typography.
 */
fun getTypography(): Typography {
  return typography;
}

/**
 * The app's text styles: the Material typography and the named styles the screens use.
 */
object AppTypography {
  /**
   * A getter rather than a stored copy, so it always delegates to getTypography.
   */
  val typography: Typography
    get() = getTypography()

  /**
   * headline and dashboardMetricLarge both return h1, so restyling h1 changes both.
   */
  val headline: TextStyle get() = typography.h1
  val dashboardMetricLarge: TextStyle get() = typography.h1
  val title: TextStyle get() = typography.h2
  val appBarTitle: TextStyle get() = typography.h2
  val sectionTitle: TextStyle get() = typography.h3
  val sectionHeader: TextStyle get() = typography.h4
  /**
   * No alias maps to h5; barValue gets h6's 10 sp Medium style.
   */
  val barValue: TextStyle get() = typography.h6
  /**
   * From here down, the aliases point to slots copied from Material defaults with only the font
   * swapped.
   */
  val subtitle: TextStyle get() = typography.subtitle1
  val workoutSubtitle: TextStyle get() = typography.subtitle2
  val body: TextStyle get() = typography.body1
  val dialogBodyText: TextStyle get() = typography.body2
  val actionLabel: TextStyle get() = typography.button
  val caption: TextStyle get() = typography.caption
  /**
   * Shares caption's style exactly.
   */
  val workoutSecondaryLabel: TextStyle get() = typography.caption
}
