/*
 * Draws the user vector drawable at a fixed 20dp size, tinted with the theme's top bar text color.
 */
package com.calbevo.covid19.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

/**
 * A null contentDescription marks the icon as decorative for accessibility services, and the tint
 * color is read from ThemeTokens whenever this composes.
 */
internal val UserIconContent: @Composable () -> Unit = {
    Image(
        ImageVector.vectorResource(R.drawable.ic_user_solid),
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        colorFilter = ColorFilter.tint(ThemeTokens.getTopBarTextColor())
    )
}
