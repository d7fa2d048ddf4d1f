/*
 * An empty composable lambda: invoking it adds no UI to the composition.
 */
package com.calbevo.covid19.examination

import androidx.compose.runtime.Composable

private val PreviewContent: @Composable () -> Unit = {}
