/*
 * Draws the ic_user_solid vector drawable as a 20dp square, tinted with the theme's top-bar text
 * colour. rememberVectorPainter keeps the painter across recompositions, so it is not rebuilt each
 * time. The null contentDescription leaves the image without a label for accessibility services.
 */
package com.calbevo.covid19.examination

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

private val IconContent: @Composable () -> Unit = {
    Image(
        painter = rememberVectorPainter(image = ImageVector.vectorResource(R.drawable.ic_user_solid)),
        contentDescription = null,
        colorFilter = ColorFilter.tint(
            ThemeTokens.topBarTextColor
        ),
        modifier = Modifier.size(20.dp)
    )
}
