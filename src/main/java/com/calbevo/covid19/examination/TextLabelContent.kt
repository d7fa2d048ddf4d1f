package com.calbevo.covid19.examination

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * The text is fixed at construction, so a different text needs a new instance.
 */
private class TextLabelContent(
    private val text: String,
    private val changedFlags: Int,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        Text(
            text = text,
        )
    }
}
