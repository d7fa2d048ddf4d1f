/*
 * Supplies the same fixed label as CancelButton, as a separate RowScope content lambda.
 */
package com.calbevo.covid19.questionnaire

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal val CancelFooterButton: @Composable RowScope.() -> Unit = {
    Text("Anuluj")
}
