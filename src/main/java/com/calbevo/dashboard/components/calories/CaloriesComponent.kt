/*
 * Draws the calories card. It hands the date range to its view model and observes the calorie
 * count. BaseComponent receives the view model and a retry action that reruns refresh. Content
 * formats the number compactly, e.g. 1250 becomes 1.3K, and places it beside the burned and kcal
 * labels.
 */
package com.calbevo.dashboard.components.calories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calbevo.dashboard.componentlist.BaseComponent
import com.calbevo.log.ComponentDateRange
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

@Composable
fun CaloriesComponent(dateRange: ComponentDateRange) {
    val viewModel: CaloriesComponentViewModel = viewModel()
    // Runs on every recomposition; the setter ignores equal ranges, so only a new range triggers a
    // reload.
    viewModel.dateRange = dateRange
    // observeAsState yields null before the first emission, which is shown as 0.
    val calories = viewModel.getCalories().observeAsState().value ?: 0

    // Only historic content is given, since this view model's refresh never loads current data.
    BaseComponent(
        viewModel = viewModel,
        historicContent = {
            Content(calories = calories)
        },
        onRetry = {
            viewModel.refresh()
        }
    )
}

@Composable
fun Content(calories: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Bottom
    ) {

        // Example: 1250 gives thousands 1.25, Math.round(12.5) is 13, and 13 / 10.0 prints "1.3K".
        // 2000 prints "2.0K", because the value is a Double. 1,500,000 gives "1.5M". 999 stays
        // "999".
        val thousands = calories / 1000.0
        val millions = calories / 1E6
        // Large values are shortened to one decimal place with a K or M suffix.
        val valueText = when {
            millions >= 1.0 -> "${Math.round(millions * 10.0) / 10.0}M"
            thousands >= 1.0 -> "${Math.round(thousands * 10.0) / 10.0}K"
            else -> calories.toString()
        }

        Text(
            text = valueText,
            color = ThemeTokens.primaryTextColor,
            fontSize = 86.sp,
            style = MaterialTheme.typography.h3
        )
        // The labels sit 20dp right of the value.
        Spacer(modifier = Modifier.width(20.dp))
        Column {
        Text(
            text = stringResource(R.string.burned),
            color = ThemeTokens.primaryTextColor,
            style = MaterialTheme.typography.body1
        )
        Text(
            text = "kcal",
            color = ThemeTokens.secondaryTextColor,
            style = MaterialTheme.typography.body1
        )
        }
    }
}
