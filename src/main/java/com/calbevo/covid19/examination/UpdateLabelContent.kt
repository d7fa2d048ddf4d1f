package com.calbevo.covid19.examination

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * A fixed label with no captured state, so one object is reused.
 */
private object UpdateLabelContent : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        Text(
            text = "Zaktualizuj",
        )
    }
}
