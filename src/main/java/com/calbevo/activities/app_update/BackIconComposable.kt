/*
 * Draws the back-arrow vector drawable as a 24 dp image tinted with the top bar text color,
 * matching UpdateTitleComposable's title. Because contentDescription is null, accessibility
 * services skip the image.
 */
package com.calbevo.activities.app_update

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.calbevo.theme.ThemeTokens

@Composable
fun BackIconComposable() {
    Image(
        imageVector = ImageVector.vectorResource(com.aidmed.R.drawable.ic_arrow_back),
        contentDescription = null,
        colorFilter = ColorFilter.tint(ThemeTokens.topBarTextColor),
        modifier = Modifier.size(24.dp)
    )
}
