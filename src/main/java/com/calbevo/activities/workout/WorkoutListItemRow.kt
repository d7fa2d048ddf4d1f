/*
 * Draws one menu option as a full-width row that shows the option's title string centred in the
 * theme's error colour with h3 typography.
 */
package com.calbevo.activities.workout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens

/**
 * The caller's modifier is applied before the width and padding, so anything it adds sits outside
 * this row's own 16dp by 8dp padding.
 */
internal val WorkoutListItemRow: @Composable (WorkoutMenuOption, Modifier) -> Unit = { item, modifier ->
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The Text fills the row and pads itself again. Horizontally the row's 16dp plus the
        // text's 16dp leave 32dp on each side. Vertically 8dp plus 8dp give 16dp. Since the text
        // takes the full width, Arrangement.Start has no visible effect.
        Text(
            text = stringResource(id = item.titleRes),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = ThemeTokens.errorColor,
            textAlign = TextAlign.Center,
            style = AppTypography.typography.h3
        )
    }
}
