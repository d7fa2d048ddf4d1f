/*
 * Shows a dashboard card with one heart-rate value and a min/max pair, taken from the three
 * LiveData streams of HeartRateViewModel. HeartRateCard gives its date range to the model, reads
 * the values as Compose state, and passes BaseComponent two SummaryRow variants that differ only
 * in the label after the main value. Pressing the card opens SelectEcgGroupActivity with the
 * range's start and end as request strings. formatValue shows 0 as "--", so a missing value and a
 * real zero look the same.
 */
package com.calbevo.dashboard.heartrate

import android.content.Intent

import com.calbevo.covid19.main.toRequestString
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.calbevo.activities.selectecggroup.SelectEcgGroupActivity
import com.calbevo.dashboard.componentlist.BaseComponent
import com.calbevo.log.ComponentDateRange
import com.calbevo.theme.ThemeTokens

@Composable
fun HeartRateCard(dateRange: ComponentDateRange) {
    val model = viewModel<HeartRateViewModel>()
    val context = LocalContext.current
    // The range is reassigned on every recomposition, so the model's later loads use the range the
    // card was last drawn with.
    model.dateRange = dateRange
    // observeAsState yields null before the first emission; null becomes 0, which SummaryRow shows
    // as "--".
    val heartRate = model.heartRateData.observeAsState().value ?: 0
    val min = model.minHeartRateData.observeAsState().value ?: 0
    val max = model.maxHeartRateData.observeAsState().value ?: 0

    // Both contents receive the same numbers; only the label changes, "curr." versus "avg.".
    BaseComponent(
        viewModel = model,
        currentContent = { SummaryRow(isAverage = false, current = heartRate, min = min, max = max) },
        historicContent = { SummaryRow(isAverage = true, current = heartRate, min = min, max = max) },
        onPress = {
            val from = dateRange.startDate.toRequestString()
            val to = dateRange.endDate.toRequestString()
            val intent = Intent(context, SelectEcgGroupActivity::class.java).apply {
                // Both dates use toRequestString, the same format the view model sends in its
                // pulse-session queries.
                putExtra("arg_from", from)
                putExtra("arg_to", to)
            }
            context.startActivity(intent)
        }
    )
}

@Composable
fun SummaryRow(isAverage: Boolean, current: Int, min: Int, max: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = formatValue(current),
            color = ThemeTokens.primaryTextColor,
            fontSize = 20.sp,
            style = MaterialTheme.typography.h6
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = if (isAverage) "avg." else "curr.",
            modifier = Modifier.padding(bottom = 2.dp),
            color = ThemeTokens.secondaryTextColor,
            fontSize = 14.sp,
            style = MaterialTheme.typography.body1
        )
        Spacer(modifier = Modifier.width(32.dp))
        // Example: min 0 and max 72 display as "--/72".
        Text(
            text = formatValue(min) + "/" + formatValue(max),
            color = ThemeTokens.primaryTextColor,
            fontSize = 20.sp,
            style = MaterialTheme.typography.h6
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "min/max",
            modifier = Modifier.padding(bottom = 2.dp),
            color = ThemeTokens.secondaryTextColor,
            fontSize = 14.sp,
            style = MaterialTheme.typography.body1
        )
    }
}

/**
 * Example: 0 gives "--" and 72 gives "72"; any other value, including a negative one, is printed
 * as is.
 */
private fun formatValue(value: Int): String =
    if (value == 0) "--" else value.toString()
