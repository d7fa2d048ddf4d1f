package com.calbevo.covid19.examination

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Holds no state, so one shared object serves every use of this label.
 */
private object CancelLabelContent : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        Text(
            text = "Anuluj",
        )
    }
}
