/*
 * Draws the back arrow vector as a 24 dp icon, tinted with the theme's top bar text colour.
 */
package com.calbevo.covid19.label

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.calbevo.theme.ThemeTokens as AppColors
import com.aidmed.R

@Composable
internal fun BackArrowIcon() {
    // The SrcIn tint keeps only the drawable's shape and paints it in the tint colour, so the
    // arrow matches the title text whatever colours the drawable itself uses.
    Image(
        imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_back),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        contentScale = ContentScale.Fit,
        colorFilter = ColorFilter.tint(AppColors.topBarTextColor, BlendMode.SrcIn)
    )
}
