/*
 * Back-arrow icon button whose click lambda is remembered and rebuilt only when onBack changes.
 */
package com.calbevo.activities.app_update

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun BackButtonComposable(onBack: () -> Unit) {
    val onClick = remember(onBack) { { onBack() } }
    IconButton(onClick = onClick) {
        BackIconComposable()
    }
}
