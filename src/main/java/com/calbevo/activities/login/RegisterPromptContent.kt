/*
 * Draws the register prompt as bold orange body text, with the string read from the given Context.
 */
package com.calbevo.activities.login

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ColorPalette
import com.aidmed.R

/**
 * A ColumnScope extension, so it can only be called from inside a Column's content.
 */
@Composable
fun ColumnScope.RegisterPromptContent(context: Context) {
    val text = context.getString(R.string.click_here_to_register)
    Text(
        text = text,
        style = AppTypography.typography.body1.copy(
            color = ColorPalette.orangeColor,
            fontWeight = FontWeight.Bold
        )
    )
}
