package com.calbevo.covid19.main

import androidx.compose.runtime.Composable

// Draws nothing.
private val PlaceholderContent: @Composable () -> Unit = {
}
