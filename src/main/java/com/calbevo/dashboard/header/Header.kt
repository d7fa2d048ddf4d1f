/*
 * Draws a row that is 20dp tall, with a status icon, an 8dp gap and the title, then a 16dp spacer
 * placed after the row in the caller's layout. The icon follows the collected LoadState flow: a
 * spinner while Fetching, a warning triangle on Error, and otherwise the caller's icon.
 */
package com.calbevo.dashboard.header

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens
import com.aidmed.R
import kotlinx.coroutines.flow.StateFlow

@Composable
fun Header(
    title: String,
    @DrawableRes iconRes: Int,
    loadState: StateFlow<LoadState>,
    modifier: Modifier = Modifier,
    titleColor: Color = ThemeTokens.textColor,
    contentColor: Color = ThemeTokens.borderColor
) {
    // collectAsState reads the flow's current value on first composition and recomposes on each
    // new emission, so the icon switches without the caller calling Header again.
    val loadStateValue by loadState.collectAsState()

    // Every icon branch is 20dp, so the row keeps the same height when the state changes.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier.height(20.dp)) {
        // None and DataLoaded both fall through to else, so the caller's icon shows before any
        // load as well as after success.
        when (loadStateValue) {
            LoadState.Fetching -> {
                // The spinner is the only place contentColor is used.
                CircularProgressIndicator(
                    Modifier.size(20.dp), color = contentColor, strokeWidth = 2.dp
                )
            }
            // The error icon is tinted with hintColor, not titleColor.
            LoadState.Error -> {
                Image(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_exclamation_triangle_solid),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(ThemeTokens.hintColor, BlendMode.SrcIn),
                    modifier = Modifier.size(20.dp)
                )
            }
            else -> {
                // With BlendMode.SrcIn the vector keeps its shape, but all its colours are
                // replaced with titleColor.
                Image(
                    imageVector = ImageVector.vectorResource(id = iconRes),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(titleColor, BlendMode.SrcIn),
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        Spacer(modifier = Modifier.width(8.dp))

        Text(
            title,
            color = titleColor,
            style = AppTypography.title
        )
    }

    // Gap below the header row
    Spacer(modifier = Modifier.height(16.dp))
}
