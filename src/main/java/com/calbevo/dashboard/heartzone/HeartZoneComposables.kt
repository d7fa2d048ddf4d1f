/*
 * Renders the heart-rate zone card. HRZonesComponent passes the date range to HeartZoneViewModel,
 * reads its zone sessions and average, and hands drawZoneRow to BaseComponent as the card's
 * historic content. drawZoneRow finds the longest zone and passes each zone, with that maximum, to
 * drawZoneBar. drawZoneBar draws a fixed 120dp track with a filled bar and a rotated duration
 * label, then the zone's label underneath. Bar heights are relative, so the longest zone always
 * fills its track and the others shrink toward a minimum height.
 */
package com.calbevo.dashboard.heartzone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calbevo.dashboard.componentlist.BaseComponent
import com.calbevo.dashboard.componentlist.DisplayMode
import com.calbevo.dashboard.header.HmsTime
import com.calbevo.log.ComponentDateRange
import com.calbevo.network.responses.HeartRateZonesResponse
import com.calbevo.theme.ThemeTokens
import com.calbevo.theme.AppTypography

/**
 * viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the view model
 * and its LiveData outlive recomposition; onRetry asks that same instance to reload through
 * refresh.
 */
@Composable
fun HRZonesComponent(dateRange: ComponentDateRange) {
    val vm: HeartZoneViewModel = viewModel()
    // Runs on every recomposition, so the view model always queries the range currently passed in.
    vm.dateRange = dateRange
    // Before the first LiveData value arrives, this falls back to no sessions and an average of 0.
    val sessions = vm.sessions.observeAsState().value ?: emptyList()
    val averageHr = vm.averageHr.observeAsState().value ?: 0.0

    BaseComponent(
        viewModel = vm,
        displayMode = DisplayMode.Inverted,
        historicContent = {
            drawZoneRow(averageHr, sessions)
        },
        onRetry = { vm.refresh() }
    )
}

@Composable
fun drawZoneRow(averageHr: Double, sessions: List<HeartRateZonesResponse.Zone>) {
    // SpaceBetween puts the first and last bars at the row's edges and splits the remaining width
    // between the bars.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Draws one bar per zone, scaled to the zone with the most time.
        val biggestValueSeconds = sessions.maxOfOrNull { it.seconds } ?: 0
        // Zones are drawn in list order. An empty list gives a maximum of 0 and no bars at all.
        sessions.forEach { zone ->
            drawZoneBar(zone.seconds, biggestValueSeconds, zone.label)
        }
    }
}

/*
  Single vertical bar, filled in proportion to seconds, with its label beneath
 */
@Composable
private fun drawZoneBar(seconds: Int, biggestValueSeconds: Int, label: String) {
    // Sets a minimum bar height, taller when there is more than a minute to leave room for an "h
    // m" label. For example, seconds=1800 with a maximum of 3600 gives 1800/3600 × 62 + 58 = 89.
    val heightDp = if (seconds > 60) 58 else 46
    // For seconds between 0 and the maximum, barDp stays between heightDp and 120, so the shortest
    // bar still has room for its label. For example, 30 seconds against a 3600 maximum gives
    // 30/3600 × 74 + 46 ≈ 46.6.
    val barDp = seconds.toDouble() / biggestValueSeconds * (120 - heightDp) + heightDp

    // Each zone takes a 60dp-wide column holding the track, an 8dp gap and then the label.
    Column(
        modifier = Modifier.width(60.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This is a 120dp track. The bar reaches exactly 120 when seconds equals
        // biggestValueSeconds.
        Box(
            modifier = Modifier
                .height(120.dp)
                .width(26.dp)
                .background(Color(0xFFF4F4F4), RoundedCornerShape(50)),
            contentAlignment = Alignment.BottomCenter
        ) {
            // With zero seconds no bar is drawn, so barDp is never used. That value is NaN when
            // biggestValueSeconds is also 0.
            if (seconds != 0) {
                // Converted to Float once because both the bar's height and the rotated label's
                // size use it. BottomCenter alignment in the track makes the bar grow upward from
                // the bottom.
                val barHeight = barDp.toFloat()

                Box(
                    modifier = Modifier
                        .height(barHeight.dp)
                        .width(26.dp)
                        .background(Color(0xFF5B4F7A), RoundedCornerShape(50)),
                    contentAlignment = Alignment.TopCenter
                ) {
                    // Splits seconds into hours, minutes and seconds. For example, 3725 becomes 1h
                    // 2m 5s.
                    val remainder = seconds % 3600
                    val hms = HmsTime(seconds / 3600, remainder / 60, remainder % 60)

                    Text(
                        text = when {
                            // Once hours are present, seconds are dropped from the label, so 3725
                            // shows as "1h 2m".
                            hms.hours != 0 -> "${hms.hours}h ${hms.minutes}m"
                            // Under an hour only whole minutes show, so 600 gives "10 m" and 125
                            // gives "2 m" with its 5 seconds dropped. Below a minute, 45 gives "45
                            // s".
                            hms.minutes != 0 -> "${hms.minutes} m"
                            else -> "${hms.seconds} s"
                        },
                        // rotated so the value reads along the vertical bar
                        modifier = Modifier
                            .size(18.dp, barHeight.dp)
                            .graphicsLayer(rotationZ = -90f)
                            .size(barHeight.dp, 18.dp)
                            .padding(horizontal = 8.dp),
                        color = Color.White,
                        style = AppTypography.barValue.copy(textAlign = TextAlign.Left)
                    )
                }
            }
        }

        Spacer(modifier = Modifier.size(8.dp))

        // The zone's label is shown exactly as it comes, without formatting.
        Text(
            text = label,
            color = ThemeTokens.secondaryText,
            style = AppTypography.caption
        )
    }
}
