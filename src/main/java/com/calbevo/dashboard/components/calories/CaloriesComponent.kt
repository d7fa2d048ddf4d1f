package com.calbevo.dashboard.components.calories

import androidx.compose.foundation.layout.ConstraintLayout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.viewModel
import com.calbevo.dashboard.ui.components.base.BaseComponent
import com.calbevo.log.DateRange
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

@Composable
fun CaloriesComponent(dateRange: DateRange) {
    val viewModel: CaloriesComponentViewModel = viewModel()
    // This runs on every recomposition. The setter ignores an equal range, so a refresh runs only
    // when the range changes.
    viewModel.dateRange = dateRange
    // Until the first value arrives, 0 is shown.
    val calories = viewModel.getCalories().observeAsState().value ?: 0

    BaseComponent(
        viewModel = viewModel,
        startContent = {
            Content(calories = calories)
        },
        onRefresh = {
            viewModel.refresh()
        }
    )
}

@Composable
fun Content(calories: Int) {
    ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
        val (valueRef, unitRef, labelRef) = createRefs()

        // For example, 1234 gives 1.2K and 1000 gives 1.0K. 1,250,000 gives 1.3M because
        // Math.round rounds the half up.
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
            modifier = Modifier.constrainAs(valueRef) {
                centerHorizontallyTo(parent)
                top.linkTo(parent.top)
            },
            color = ThemeTokens.primaryTextColor(),
            fontSize = 86.sp,
            style = MaterialTheme.typography.h()
        )
        Text(
            text = stringResource(R.string.burned),
            modifier = Modifier.constrainAs(labelRef) {
                // The label sits 20dp right of the value and 10dp below its bottom.
                start.linkTo(valueRef.end, 20.dp)
                top.linkTo(valueRef.bottom, 10.dp)
            },
            color = ThemeTokens.primaryTextColor(),
            style = MaterialTheme.typography.i()
        )
        Text(
            text = "kcal",
            modifier = Modifier.constrainAs(unitRef) {
                start.linkTo(labelRef.start)
                top.linkTo(valueRef.bottom, 10.dp)
            },
            color = ThemeTokens.secondaryTextColor(),
            style = MaterialTheme.typography.i()
        )
    }
}
