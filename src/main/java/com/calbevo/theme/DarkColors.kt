/*
 * ThemeTokens uses this colour set when the app flavour is anything but 1.
 */
package com.calbevo.theme

import androidx.compose.ui.graphics.Color

class DarkColors : CalbevoColors() {
    override val backgroundColor: Color
        get() = Color(0xFF606DE1)
    override val textColor: Color
        get() = Color(0xFFFF0000)
}
