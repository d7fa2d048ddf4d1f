/*
 * Shows the raster label picture centred in all the space its parent gives it, with a 24 dp
 * margin.
 */
package com.calbevo.covid19.label

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.dp
import com.aidmed.R

@Composable
internal fun LabelImage() {
    val bitmap = ImageBitmap.imageResource(id = R.drawable.label)
    // Padding is applied first, so the 24 dp margin comes out of the parent's space and the image
    // fills the rest, scaled by Image's default Fit and centred.
    val imageModifier = Modifier
        .padding(24.dp)
        .fillMaxWidth()
        .fillMaxHeight()

    Image(
        bitmap = bitmap,
        contentDescription = null,
        modifier = imageModifier,
        alignment = Alignment.Center
    )
}
