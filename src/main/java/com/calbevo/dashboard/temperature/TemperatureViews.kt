/*
 * Shows the temperature card. temperatureSection passes the date range to TemperatureViewModel,
 * observes its temperature and hands temperatureRow to BaseComponent for both current and historic
 * content. temperatureRow takes a Celsius reading and converts it to Fahrenheit when the
 * application's setting asks for it. It then rounds to a whole degree and prints the matching unit
 * beside the number, hiding the whole row when the reading is 0.
 */
package com.calbevo.dashboard.temperature

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calbevo.CalbevoApplication
import com.calbevo.dashboard.componentlist.BaseComponent
import com.calbevo.theme.ThemeTokens
import com.calbevo.log.ComponentDateRange
import kotlin.math.roundToInt

@Composable
fun temperatureRow(temperature: Float) {
    // The cast requires the application object to be a CalbevoApplication. The unit setting is
    // read from it each time this row composes.
    val context = LocalContext.current.applicationContext as CalbevoApplication
    val isFahrenheit = context.isTemperatureFahrenheit
    // A reading of exactly 0 means no value: the row keeps its layout but is fully transparent, so
    // the card keeps its height.
    val alpha = if (temperature != 0f) 1f else 0f

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(alpha),
        verticalAlignment = Alignment.Bottom
    ) {
        // Both units are rounded to whole degrees only after conversion, so 36.6 °C shows as 37 °C
        // or 98 °F.
        val displayValue = if (isFahrenheit) {
            // For example, 36.6 × 9 / 5 + 32 = 97.88, which rounds to 98.
            val f = temperature * 9 / 5 + 32
            "${f.roundToInt()}"
        } else {
            "${temperature.roundToInt()}"
        }
        // Both branches use roundToInt, which rounds halves up (36.5 gives 37) and throws on a NaN
        // reading.
        Text(
            text = displayValue,
            color = ThemeTokens.textColor,
            fontSize = 32.sp,
            style = MaterialTheme.typography.h5,
        )
        Spacer(modifier = Modifier.width(4.dp))
        // The unit reads the same isFahrenheit flag as the conversion, so number and unit always
        // agree.
        Text(
            text = if (isFahrenheit) "°F" else "°C",
            modifier = Modifier.padding(bottom = 4.dp),
            color = ThemeTokens.secondaryTextColor,
            fontSize = 14.sp,
            style = MaterialTheme.typography.body1,
        )
    }
}

@Composable
fun temperatureSection(dateRange: ComponentDateRange) {
    val temperatureViewModel = viewModel<TemperatureViewModel>()
    // Set on every recomposition, so the view model always queries the range currently passed in.
    temperatureViewModel.dateRange = dateRange

    // Null before the first emission falls back to 0, which hides the row.
    val temperature by temperatureViewModel.getTemperatureData().observeAsState()

    (temperature ?: 0f).let {
        // The fallback value is bound once as it and shared by both slots, so current and historic
        // content always show the same reading.
        BaseComponent(
            viewModel = temperatureViewModel,
            currentContent = { temperatureRow(temperature = it) },
            historicContent = { temperatureRow(temperature = it) })
    }
}
