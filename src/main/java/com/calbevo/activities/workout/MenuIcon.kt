/*
 * Draws the menu vector at 20 dp, tinted with the base background colour and with no content
 * description; the invoke operator lets callers write MenuIcon() like a composable function, and
 * the object is private to this file.
 */
package com.calbevo.activities.workout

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

private object MenuIcon {
    @Composable
    operator fun invoke() {
        Image(
            modifier = Modifier.size(20.dp),
            colorFilter = ColorFilter.tint(color = ThemeTokens.baseBackground),
            imageVector = ImageVector.vectorResource(R.drawable.ic_menu),
            contentDescription = null
        )
    }
}
