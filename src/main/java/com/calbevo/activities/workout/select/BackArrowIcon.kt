/*
 * Draws a 20 dp back-arrow vector, fitted and tinted with the theme text color, as a no-argument
 * composable lambda.
 */
package com.calbevo.activities.workout.select

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.calbevo.theme.ThemeTokens
import com.aidmed.R

/**
 * Its content description is null, so accessibility services treat the arrow as decorative.
 */
internal val BackArrowIcon: @Composable () -> Unit = {
    val icon = ImageVector.vectorResource(R.drawable.ic_arrow_back)

    Image(
        icon,
        contentDescription = null,
        modifier = Modifier
            .size(20.dp),
        contentScale = ContentScale.Fit,
        colorFilter = ColorFilter.tint(ThemeTokens.TextColor),
    )
}
