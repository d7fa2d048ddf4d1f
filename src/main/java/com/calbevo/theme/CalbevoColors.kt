/*
 * Base for the flavour colour sets: subclasses supply the background and text colours, while
 * surface, primary and outline are shared values that ThemeTokens reads for switches and
 * light-mode cards.
 */
package com.calbevo.theme

import androidx.compose.ui.graphics.Color

abstract class CalbevoColors {
    abstract val backgroundColor: Color
    abstract val textColor: Color

    private val red = Color(0xFFFF0000)
    private val dark = Color(0xFF10042C)
    private val darkTranslucent = Color(0x8010042C)
    private val grey = Color(0xFFA8B2BE)
    private val offWhite = Color(0xFFFCFCFC)
    val surface: Color = Color(0xFFE3E3E3)
    val primary: Color = Color(0xFF7F7F7F)
    private val white = Color(0xFFFFFFFF)
    val disabledContent: Color = Color(0x80FFFFFF)
    val outline: Color = Color(1.0f, 1.0f, 1.0f, 0.9f)
}
