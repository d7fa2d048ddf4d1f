/*
 * Lays out the label screen as a Scaffold: the top bar holds the title and a back button, and the
 * body shows the label image. The caller supplies the back action, so the screen keeps no
 * navigation state of its own.
 */
package com.calbevo.covid19.label

import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.calbevo.theme.ThemeTokens as AppColors

/**
 * Label
 */
@Composable
fun LabelView(
    onBackPressed: () -> Unit
) {
    // The Scaffold gets Color.Unspecified, not a theme colour, so no background colour is chosen
    // here.
    val layoutScaffoldColor = Color.Unspecified
    Scaffold(
        topBar = {
            TopAppBar(
                title = { LabelTitle() },
                navigationIcon = {
                    val callback = remember(onBackPressed) { { onBackPressed() } }
                    IconButton(
                        onClick = callback,
                        content = { BackArrowIcon() }
                    )
                },
                backgroundColor = AppColors.topBarColor
            )
        },
        content = {
            LabelImage()
        },
        backgroundColor = layoutScaffoldColor,
    )
}
