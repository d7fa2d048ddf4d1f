/*
 * Supplies a fixed text label as RowScope content for a button's content slot.
 */
package com.calbevo.covid19.questionnaire

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal val SkipButton: @Composable RowScope.() -> Unit = {
    Text("Pomi\u0144")
}
