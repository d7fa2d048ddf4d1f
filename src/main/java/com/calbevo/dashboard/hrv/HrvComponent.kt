/*
 * Renders the HRV dashboard card from HrvViewModel's LiveData, passing BaseComponent one layout
 * for live data and one for historic data. Each recomposition pushes the date range into the view
 * model, then reads the average, chart state and wear state as Compose state. The live layout
 * stacks a line chart under the metric and covers it with a dimmed hint while the device is not
 * worn properly. HrvMetric draws the number for both layouts.
 */
package com.calbevo.dashboard.hrv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calbevo.covid19.examination.animation.LineChart
import com.calbevo.dashboard.componentlist.BaseComponent
import com.calbevo.theme.ColorPalette
import com.calbevo.theme.ThemeTokens
import com.aidmed.R
import com.calbevo.log.ComponentDateRange
import com.calbevo.log.AppLogger
import com.calbevo.sdk.communication.WearState

// Compose HRV block: shows the HRV value (current/historic) plus a live line chart.
@Composable
fun HrvComponent(dateRange: ComponentDateRange) {

    val viewModel = viewModel<HrvViewModel>()
    // Assigned on every recomposition; loadHistoricData reads dateRange when it builds its request
    // dates.
    viewModel.dateRange = dateRange
    // A null value becomes 0, which HrvMetric shows as "--", the same text as a genuine zero
    // average.
    val average = viewModel.getHrvAverage().observeAsState().value ?: 0
    // The non-null assertion depends on the view model seeding hrvData with an empty
    // LineChartState rather than null.
    val hrv = viewModel.getHrvData().observeAsState().value!!
    val wearState = viewModel.getWearState().observeAsState()
    // A null wear state counts as not placed properly, so the overlay shows until a state arrives.
    val placedProperly = wearState.value == WearState.placedProperly

    BaseComponent(
        viewModel = viewModel,
        contentPadding = 0.dp,
        currentContent = {
            Column(modifier = Modifier.fillMaxSize()) {
                HrvMetric(average)

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .padding(top = 8.dp)
                ) {
                    // The view model keeps every fifth ECG sample, so a 20-sample packet adds
                    // indices 0, 5, 10 and 15; it also ignores samples while the device is badly
                    // worn, so the trace stops under the overlay.
                    LineChart(
                        hrv,
                        0.dp,
                        ColorPalette.tealColor,
                    )

                    if (!placedProperly) {
                        // Declared after the chart, so the Box draws it on top; half alpha lets
                        // the chart show through.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .alpha(0.5f)
                                .background(ThemeTokens.cardBackground)
                        )
                        Text(
                            text = stringResource(id = R.string.wear_calbevo_to_start),
                            textAlign = TextAlign.Center,
                            fontSize = 14.sp,
                            color = ThemeTokens.primaryColor,
                            modifier = Modifier
                                .padding(horizontal = 20.dp)
                                .align(Alignment.Center),
                            style = MaterialTheme.typography.h6,
                        )
                    }
                }
            }
        },
        historicContent = {
            AppLogger.log("HRV historicContent")
            HrvMetric(average = average)
        }
    )
}

@Composable
fun HrvMetric(average: Int) {
    // Zero is the empty marker: 0 gives "--", and 57 gives "57".
    val text = if (average == 0) "--" else average.toString()
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = text,
            fontSize = 32.sp,
            color = ThemeTokens.textColor,
            style = MaterialTheme.typography.h4,
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            modifier = Modifier.padding(bottom = 4.dp),
            text = "hrv",
            fontSize = 14.sp,
            color = ThemeTokens.hintColor,
            style = MaterialTheme.typography.h6,
        )
    }
}
