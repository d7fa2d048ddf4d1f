/*
 * Draws the close icon as a 20 dp vector tinted with the top bar text color; SrcIn keeps the
 * icon's shape but replaces its colors, and the null content description leaves the image
 * unlabelled for accessibility services.
 */
package com.calbevo.activities.selectecggroup

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.calbevo.theme.ThemeTokens
import com.aidmed.R

internal val CloseIconContent: @Composable () -> Unit = {
    Image(
        imageVector = ImageVector.vectorResource(R.drawable.ic_times_regular),
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        colorFilter = ColorFilter.tint(ThemeTokens.topBarTextColor, BlendMode.SrcIn)
    )
}
