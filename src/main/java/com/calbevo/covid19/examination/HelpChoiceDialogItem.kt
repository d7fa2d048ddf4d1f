/*
 * Draws one full-width, tappable menu row with a single line of label text, used for each choice
 * in the help dialog.
 */
package com.calbevo.covid19.examination

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calbevo.theme.ThemeTokens
import com.calbevo.theme.AppTypography.typography

/**
 * One tappable row. The padding comes after clickable, so the touch and ripple area includes it.
 */
@Composable
fun HelpChoiceDialogItem(
    text: String,
    onClick: () -> Unit
) = Row(
    modifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = onClick)
        .padding(16.dp),
) {
    // With maxLines = 1 and Text's default overflow, a label too long for the row is clipped
    // rather than wrapped or ellipsised, and the 0.9 alpha makes labels slightly softer than the
    // title.
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 8.dp,
                end = 8.dp
            ),
        text = text,
        style = typography.body1,
        color = ThemeTokens.textColor.copy(alpha = 0.9f),
        maxLines = 1
    )
}
