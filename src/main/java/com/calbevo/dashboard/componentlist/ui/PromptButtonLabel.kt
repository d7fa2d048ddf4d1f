/*
 * Draws a prompt button's text in the theme's button typography, so every prompt button in the
 * dialog shares one text style.
 */
package com.calbevo.dashboard.componentlist.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Label of a prompt's button in the pairing dialog (grant permissions, enable location, enable
 * Bluetooth).
 */
@Composable
internal fun PromptButtonLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.button,
    )
}
