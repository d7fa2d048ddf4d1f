/*
 * Builds the completion message as a full-width column of two texts, both at 16sp: a bold heading
 * and a follow-up prompt below it. The value is a composable lambda rather than a named function,
 * so callers invoke it from inside a composition. Nothing here reads state, so each invocation
 * renders the same fixed text.
 */
package com.calbevo.covid19.examination

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val CompletionContent: @Composable () -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Both texts fill the width, so the centring comes from textAlign and not from the
        // column's horizontalAlignment. The 8dp vertical padding on each text leaves 16dp between
        // them.
        Text(
            text = "Badanie zakończono poprawnie",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Text(
            text = "Zachęcamy do wypełnienia kwestionariusza. Pomoże to Twojemu lekarzowi w lepszej ocenie badania.",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
        )
    }
}
