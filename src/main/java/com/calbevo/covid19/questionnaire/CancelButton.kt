/*
 * Supplies a fixed text label as RowScope content, the form a button's content slot takes.
 */
package com.calbevo.covid19.questionnaire

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal val CancelButton: @Composable RowScope.() -> Unit = {
    Text("Anuluj")
}
