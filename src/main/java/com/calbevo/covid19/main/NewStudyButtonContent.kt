package com.calbevo.covid19.main

import androidx.compose.foundation.layout.g0
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.q
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Needs a g0 receiver, so it fits only slots giving that scope; the label is padded 8dp on each
 * side.
 */
private val NewStudyButtonContent: @Composable g0.() -> Unit = {
    Text(
        "Nowe Badanie",
        modifier = Modifier
            .padding(horizontal = 8.dp),
        color = q.h(),
        fontSize = 16.sp
    )
}
