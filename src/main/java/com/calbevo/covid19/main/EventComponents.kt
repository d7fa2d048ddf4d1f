/*
 * Two stateless composables for the main screen: the band indicator drawn inside the top bar's
 * pairing button, and the content of one history card. Both take every value as a parameter and
 * read only colours from ThemeTokens, so they redraw whenever the state collected by the caller
 * changes.
 */
package com.calbevo.covid19.main

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aidmed.R
import com.calbevo.models.EventItem
import com.calbevo.theme.ThemeTokens

/**
 * The top bar's pairing icon: the band logo, dimmed while the band is not connected, and its
 * battery level once known.
 */
@Composable
fun BandStatusIcon(disconnected: Boolean, battery: Int?) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            ImageVector.vectorResource(R.drawable.ic_calbevo_device_logo),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            colorFilter = ColorFilter.tint(
                if (disconnected) ThemeTokens.hintColor else ThemeTokens.topBarTextColor
            )
        )
        // The percentage appears only when both conditions hold. A connected band with an unknown
        // battery level, or a disconnected band, shows just the logo. A battery of 80 renders as
        // "80%".
        if (!disconnected && battery != null) {
            Text("$battery%", color = ThemeTokens.topBarTextColor, fontSize = 10.sp)
        }
    }
}

/**
 * One examination of the history: when it started, its type and its length in minutes.
 */
@Composable
fun EventRow(item: EventItem, context: Context) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the date and type column all the width left after the duration text, so
        // the duration stays at the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                item.getStrDate(context),
                color = ThemeTokens.textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                item.getStrType(context),
                color = ThemeTokens.secondaryTextColor,
                fontSize = 12.sp
            )
        }
        // The duration is printed as stored, with no conversion; a value of 45 shows as "45 min".
        Text(
            "${item.duration} min",
            color = ThemeTokens.textColor,
            fontSize = 14.sp
        )
    }
}
