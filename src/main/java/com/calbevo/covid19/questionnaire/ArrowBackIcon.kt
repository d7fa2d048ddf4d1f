/*
 * Defines a composable lambda that draws the back-arrow vector drawable as a 20 dp image, scaled
 * to fit and centred, and tinted with the theme's top bar text colour.
 */
package com.calbevo.covid19.questionnaire

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

val ArrowBackIcon = @Composable {
    // The null contentDescription makes accessibility services skip the icon. SrcIn keeps the
    // drawable's shape but paints it entirely in the tint colour.
    Image(
        ImageVector.vectorResource(id = R.drawable.ic_arrow_back),
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        contentScale = ContentScale.Fit,
        alignment = Alignment.Center,
        colorFilter = ColorFilter.tint(ThemeTokens.topBarTextColor, BlendMode.SrcIn)
    )
}
