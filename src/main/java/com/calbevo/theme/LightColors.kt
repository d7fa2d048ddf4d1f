/*
 * ThemeTokens uses this colour set only when the app flavour equals 1.
 */
package com.calbevo.theme

import androidx.compose.ui.graphics.Color

class LightColors : CalbevoColors() {
    override val backgroundColor: Color
        get() = Color(0xFFFD6C75)
    override val textColor: Color
        get() = Color(0xFFC65F64)
}
