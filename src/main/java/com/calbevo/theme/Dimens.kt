/*
 * Shape and size constants: MaterialTheme takes shapes, and halfSize is 16.dp, half of the 32.dp
 * corner radius in roundedShape.
 */
package com.calbevo.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

object Dimens {

val shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(4.dp),
    large = RoundedCornerShape(0.dp)
)
private val size = 32.dp
val halfSize = size / 2
val roundedShape = RoundedCornerShape(size)
}
