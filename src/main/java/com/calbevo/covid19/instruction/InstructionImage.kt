/*
 * Draws one vector drawable as a decorative image that spans the available width, with fixed
 * margins around it.
 */
package com.calbevo.covid19.instruction

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.aidmed.R

/**
 * Instruction 2
 */
@Composable
internal fun InstructionImage() {
    val image = ImageVector.vectorResource(id = R.drawable.image_instruction_aidmed_2)
    // fillMaxWidth comes before padding, so the image keeps the full width but is drawn 64 dp in
    // from each side and 32 dp from top and bottom.
    val imageModifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 64.dp, vertical = 32.dp)

    Image(
        imageVector = image,
        contentDescription = null,
        modifier = imageModifier
    )
}
