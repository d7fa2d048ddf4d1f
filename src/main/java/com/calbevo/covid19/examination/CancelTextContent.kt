/*
 * Supplies row content for a button-like slot: one Text showing the label "Anuluj".
 */
package com.calbevo.covid19.examination

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal val CancelTextContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Anuluj",
    )
}
