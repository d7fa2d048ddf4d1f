/*
 * Fixed named colours for the theme code; tealColor and greyColor feed ThemeTokens and the
 * Material colour sets.
 */
package com.calbevo.theme

import androidx.compose.ui.graphics.Color

object ColorPalette {

val tealColor = Color(0xFF10042C)
val greyColor = Color(0xFFA8B2BE)
private val yellowColor = Color(0xFFFCFCFC)
private val redColor = Color(0xFFFF0000)
val orangeColor = Color(0xFFFD6C75)
private val darkOrangeColor = Color(0xFFC7797E)
}
