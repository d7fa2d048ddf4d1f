/*
 * Central source of theme colours, shapes and modifiers, which screens read through one object.
 * The flavour colour set is fixed when the object is first used. Most tokens are Composable
 * getters that check system night mode again on each read, so callers must read them inside
 * composition, and they get new values after a configuration change. The aliases at the end let
 * screens with different naming reach the same values.
 */
package com.calbevo.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.calbevo.CalbevoApplication
import com.calbevo.theme.ColorPalette.greyColor
import com.calbevo.theme.ColorPalette.tealColor

object ThemeTokens {
    /**
     * Evaluated once, on first access to ThemeTokens: flavour 1 gives LightColors, and any other
     * value, including 0 or a negative one, gives DarkColors. Changing appFlavor later changes
     * neither this nor the Material colour sets built from it.
     */
    val colors: CalbevoColors = if (CalbevoApplication.appFlavor == 1) LightColors() else DarkColors()

    /**
     * Depends on night mode alone, while baseBackground depends on the flavour alone.
     */
    @get: Composable
    val textColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) Color.White else Color.Black

    /**
     * The flavour's background, which does not change with night mode, so screens keep the same
     * hue in light and dark.
     */
    @get: Composable
    val baseBackground: Color
        get() = colors.backgroundColor

    /**
     * In dark mode tealColor at 90% alpha lets a little of the background show through; in light
     * mode the flavour set's outline colour is used.
     */
    @get: Composable
    val cardBackground: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) tealColor.copy(
            alpha = 0.9f
        ) else colors.outline

    /**
     * Fill for dialogs, cards and containers: tealColor in dark mode, white in light.
     */
    @get: Composable
    val cardSurfaceColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) tealColor else Color.White

    /**
     * The checked thumb takes the flavour background, and the unchecked track uses the shared
     * primary colour at half alpha.
     */
    @get:Composable
    val switchColors: SwitchColors
        get() = SwitchDefaults.colors(
            checkedThumbColor = colors.backgroundColor,
            uncheckedThumbColor = colors.surface,
            uncheckedTrackColor = colors.primary,
            uncheckedTrackAlpha = 0.5f
        )

    /**
     * primaryColor and secondaryColor swap the same two colours between modes, so AppButton's
     * background and content differ in both modes.
     */
    @get: Composable
    val primaryColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) Color.White else tealColor

    @get: Composable
    val secondaryColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) tealColor else Color.White

    @get: Composable
    val dividerTint: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) Color.LightGray else Color.Gray

    @get: Composable
    val outlineColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) Color.White else tealColor

    @get:Composable
    val hintColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) greyColor else greyColor

    /**
     * A new shape is built on each read, and cardModifier reads it several times in one
     * composition.
     */
    @get: Composable
    val cardShape: Shape
        get() = RoundedCornerShape(20.dp)

    /**
     * composed runs the night-mode check in composition for each element the modifier is applied
     * to. Dark mode draws a 1.dp white border with zero shadow elevation, and light mode uses a
     * 16.dp shadow instead. The padding comes before the border and background, so the 16.dp and
     * 8.dp margins stay outside the drawn card.
     */
    fun Modifier.cardModifier(): Modifier = composed {
        if (DEFAULT_INDEX.isDarkThemeEnabled()) {
            this
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .border(
                    width = 1.dp,
                    color = Color.White,
                    shape = cardShape
                )
                .shadow(elevation = 0.dp, shape = cardShape)
                .background(color = cardSurfaceColor, shape = cardShape)
        } else {
            this
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .shadow(elevation = 16.dp, shape = cardShape)
                .background(color = cardSurfaceColor, shape = cardShape)
        }
    }

    @get:Composable
    val errorColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) Color.White else Color.Black

    @get:Composable
    val successColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) tealColor else Color.White

    @get:Composable
    val warningColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) greyColor else greyColor

    @get:Composable
    val infoColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) greyColor else greyColor

    @get:Composable
    val borderColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) greyColor else greyColor

    /**
     * The same fixed colour in both modes.
     */
    @get: Composable
    val shadowColor: Color
        get() {
            isSystemInDarkTheme()
            return Color(0xFFCFCFCF)
        }

    @get:Composable
    val selectedColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) Color.White else Color.Black

    @get:Composable
    val placeholderColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) greyColor else Color.LightGray

    @get:Composable
    val accentColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) tealColor else Color.White

    @get:Composable
    val captionColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) Color.White else Color.Black

    @get:Composable
    val linkColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) Color.White else Color.Black

    @get:Composable
    val topBarTextColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) greyColor else Color.Black

    @get:Composable
    val containerColor: Color
        get() = if (DEFAULT_INDEX.isDarkThemeEnabled()) tealColor else Color.White

    /**
     * Chips have 8.dp corners and a containerColor fill; dark mode outlines them with a 1.dp white
     * border, and light mode uses an 8.dp shadow.
     */
    fun Modifier.chipModifier(): Modifier = composed {
        val chipShape = RoundedCornerShape(8.dp)
        if (DEFAULT_INDEX.isDarkThemeEnabled()) {
            Modifier
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .fillMaxWidth()
                .border(
                    width = 1.dp,
                    color = Color.White,
                    shape = chipShape
                )
                .background(color = containerColor, shape = chipShape)
        } else {
            Modifier
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .fillMaxWidth()
                .shadow(elevation = 8.dp, shape = chipShape)
                .background(color = containerColor, shape = chipShape)
        }
    }

    /**
     * Works like chipModifier but with 16.dp corners and horizontal padding only, so the button
     * keeps its own height.
     */
    fun Modifier.buttonModifier(): Modifier = composed {
        val buttonShape = RoundedCornerShape(16.dp)
        if (DEFAULT_INDEX.isDarkThemeEnabled()) {
            Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .border(
                    width = 1.dp,
                    color = Color.White,
                    shape = buttonShape
                )
                .background(color = containerColor, shape = buttonShape)
        } else {
            Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .shadow(elevation = 8.dp, shape = buttonShape)
                .background(color = containerColor, shape = buttonShape)
        }
    }

    // Names the screens use for the tokens above.
    val teal: Color get() = tealColor
    /**
     * brandColor and highlightColor follow the flavour colour set and ignore night mode.
     */
    val brandColor: Color @Composable get() = colors.backgroundColor
    val highlightColor: Color @Composable get() = colors.backgroundColor
    /**
     * All the background and bar aliases resolve through baseBackground, so changing that getter
     * recolours every screen background and top bar at once.
     */
    val backgroundColor: Color @Composable get() = baseBackground
    val background: Color @Composable get() = baseBackground
    val screenBackground: Color @Composable get() = baseBackground
    val contentBackground: Color @Composable get() = baseBackground
    val topBarColor: Color @Composable get() = baseBackground
    val topBarBackground: Color @Composable get() = baseBackground
    val appBar: Color @Composable get() = baseBackground
    /**
     * The top bar content aliases use topBarTextColor: greyColor in dark mode, black in light.
     */
    val topBarContent: Color @Composable get() = topBarTextColor
    val topBarContentColor: Color @Composable get() = topBarTextColor
    val appBarTitle: Color @Composable get() = topBarTextColor
    val titleColor: Color @Composable get() = topBarTextColor
    /**
     * The text aliases resolve to textColor, which is white or black by night mode.
     */
    val baseContent: Color @Composable get() = textColor
    val text: Color @Composable get() = textColor
    val primaryTextColor: Color @Composable get() = textColor
    val dialogTextColor: Color @Composable get() = textColor
    val onSurfaceTintColor: Color @Composable get() = textColor
    val onSecondaryContainer: Color @Composable get() = textColor
    /**
     * Both secondary text names give hintColor, which is greyColor in either mode.
     */
    val secondaryTextColor: Color @Composable get() = hintColor
    val secondaryText: Color @Composable get() = hintColor
    val placeholderText: Color @Composable get() = placeholderColor
    /**
     * surface, menuBackground and cardModifierColor share cardSurfaceColor, the fill that
     * cardModifier draws.
     */
    val surface: Color @Composable get() = cardSurfaceColor
    val menuBackground: Color @Composable get() = cardSurfaceColor
    val cardModifierColor: Color @Composable get() = cardSurfaceColor
    val divider: Color @Composable get() = dividerTint
    /**
     * Icons take primaryColor, which matches AppButton's background: white in dark mode, tealColor
     * in light.
     */
    val iconTint: Color @Composable get() = primaryColor
}
