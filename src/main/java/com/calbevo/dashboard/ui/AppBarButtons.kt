/*
 * Draws the app bar's action icons. AppBarButtons places the add button and the device button,
 * with a battery percentage under the device button, and UserIcon draws the profile icon. Both go
 * through AppBarIcon, which loads a vector drawable and tints it with one theme color. Click
 * handlers and connection state come from the caller, so these composables hold no state of their
 * own.
 */
package com.calbevo.dashboard.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

// The app bar's buttons.

/**
 * The add button, then the device button with the battery level below it while connected.
 */
@Composable
internal fun AppBarButtons(
    onClick: () -> Unit,
    onPairingClick: () -> Unit,
    isConnected: Boolean,
    batteryLevel: Int?
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onClick, modifier = Modifier.height(24.dp)) {
            AppBarIcon(R.drawable.ic_plus_bold, 20.dp, ThemeTokens.topBarTextColor)
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The device logo is tinted by the connected state.
            IconButton(onClick = onPairingClick, modifier = Modifier.height(24.dp)) {
                AppBarIcon(
                    R.drawable.ic_calbevo_device_logo_light,
                    36.dp,
                    if (isConnected) ThemeTokens.captionColor else ThemeTokens.infoColor
                )
            }
            // The percentage shows only while connected and when a level is known, so 85 becomes
            // "85%". A disconnected device shows no level even if one is passed in.
            if (isConnected && batteryLevel != null) {
                Text(batteryLevel.toString() + "%", color = ThemeTokens.topBarTextColor, fontSize = 12.sp)
            }
        }
    }
}

/**
 * The profile icon.
 */
@Composable
internal fun UserIcon() {
    // Uses the same size and tint as the add icon.
    AppBarIcon(R.drawable.ic_user_solid, 20.dp, ThemeTokens.topBarTextColor)
}

/**
 * SrcIn keeps only the drawable's shape and paints it in the given color.
 */
@Composable
private fun AppBarIcon(@DrawableRes icon: Int, size: Dp, color: Color) {
    // With a null contentDescription, accessibility services treat the image as decorative.
    Image(
        imageVector = ImageVector.vectorResource(icon),
        contentDescription = null,
        modifier = Modifier.size(size),
        alignment = Alignment.Center,
        contentScale = ContentScale.Fit,
        colorFilter = ColorFilter.tint(color, BlendMode.SrcIn)
    )
}
