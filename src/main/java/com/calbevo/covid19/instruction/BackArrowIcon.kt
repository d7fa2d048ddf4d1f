/*
 * Draws the back-arrow vector at 20 dp, tinted with the top-bar text colour so it matches the
 * instruction screen's title.
 */
package com.calbevo.covid19.instruction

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

@Composable
internal fun BackArrowIcon() {
    // A null content description marks this image as decorative for accessibility services.
    Image(
        imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_back),
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        colorFilter = ColorFilter.tint(ThemeTokens.getTopBarTextColor())

    )
}
