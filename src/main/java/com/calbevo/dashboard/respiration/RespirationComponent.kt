/*
 * Shows the respiration card. RespirationComponent passes the date range to RespirationViewModel,
 * observes its breath count and hands the same breathsPerMinuteText to BaseComponent for both
 * current and historic content. breathsPerMinuteText draws the count as a large number followed by
 * a unit label in one full-width row.
 */
package com.calbevo.dashboard.respiration

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calbevo.dashboard.componentlist.BaseComponent
import com.calbevo.log.ComponentDateRange
import com.calbevo.theme.ThemeTokens

@Composable
 fun RespirationComponent(dateRange: ComponentDateRange) {
    val viewModel = viewModel< RespirationViewModel>()
    // This runs on every recomposition. viewModel() returns the same instance for the owner, so
    // only the range is reapplied.
    viewModel.dateRange = dateRange

    // Until the LiveData emits, null is shown as 0.
    val breathCount = viewModel.breathCount.observeAsState().value ?: 0

    // The collapsed title and the expanded content show the same value.
    BaseComponent(
        viewModel = viewModel,
        currentContent = {
            breathsPerMinuteText(breathCount )
        },
        historicContent = {
            breathsPerMinuteText(breathCount )
        }
    )

}
@Composable
fun breathsPerMinuteText(breathCount: Int) {
    // The count prints as a plain integer, so 16 shows as "16". The unit text is a fixed English
    // string, not a string resource.
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = breathCount.toString(),
            fontSize = 32.sp,
            color = ThemeTokens.textColor,
            style = MaterialTheme.typography.h6,
        )
        Spacer(modifier = Modifier.width(4.0.dp))
        // This label is smaller than the 32sp number beside it and sits after a 4dp gap.
        Text(
            text = "breaths per minute",
            fontSize = 14.sp,
            color = ThemeTokens.hintColor,
            style = MaterialTheme.typography.body1,
            modifier = Modifier.padding(bottom = 4.0.dp)
        )
    }
}
