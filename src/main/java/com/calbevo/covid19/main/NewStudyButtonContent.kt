package com.calbevo.covid19.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Needs a RowScope receiver, so it fits only slots giving that scope; the label is padded 8dp on each
 * side.
 */
internal val NewStudyButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        "Nowe Badanie",
        modifier = Modifier
            .padding(horizontal = 8.dp),
        color = Color.White,
        fontSize = 16.sp
    )
}
