/*
 * Holds two composables for the dashboard components. ComponentEditList puts a top bar with a
 * close button above an existing Android View that hosts the edit list. ComponentList walks the
 * models from ComponentListViewModel and draws one section per enabled type, all for the same
 * ComponentDateRange. Order and enabled flags come from the view model's LiveData, so changing
 * them there rearranges the dashboard.
 */
package com.calbevo.dashboard.componentlist.ui

import android.app.Activity
import android.view.View

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.calbevo.dashboard.component_list.ComponentListState
import com.calbevo.dashboard.component_list.ComponentListViewModel
import com.calbevo.dashboard.component_list.ComponentType
import com.calbevo.dashboard.components.calories.CaloriesComponent
import com.calbevo.dashboard.heartrate.HeartRateCard
import com.calbevo.dashboard.hrv.HrvComponent
import com.calbevo.dashboard.heartzone.HRZonesComponent
import com.calbevo.dashboard.measurements.DailySummaryViewModel
import com.calbevo.dashboard.respiration.RespirationComponent
import com.calbevo.dashboard.temperature.temperatureSection
import com.calbevo.log.ComponentDateRange
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

/**
 * The Column stacks the top bar above the hosted view, and fillMaxSize gives the view all the
 * height left under the bar.
 */
@Composable
internal fun ComponentEditList(
    state: ComponentListState,
    listView: View
) {
    val context = LocalContext.current
    val components = state.items.collectAsState()
    Column {
        TopBar()

        // The factory hands back the existing listView rather than building one, so that view must
        // not already be attached to another parent when this is composed.
        AndroidView({ listView }, modifier = Modifier.fillMaxSize().background(ThemeTokens.contentBackground))
    }
}

/**
 * The close button finishes the host only when the context is an Activity; in any other context
 * the tap does nothing.
 */
@Composable
private fun TopBar() {
    val context = LocalContext.current
    // The title text and the close icon are both drawn in topBarContentColor over
    // topBarBackground, so both follow the theme tokens together.
    TopAppBar(title = {
        Text(
            text = stringResource(id = R.string.components),
            style = MaterialTheme.typography.h6.copy(color = ThemeTokens.topBarContentColor)
        )
    }, navigationIcon = {
        IconButton(onClick = { (context as? Activity)?.finish() }) {
            // SrcIn keeps the icon's shape but replaces its own colours with the top bar content
            // colour.
            Image(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_times_regular),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(ThemeTokens.topBarContentColor, BlendMode.SrcIn)
            )
        }
    }, backgroundColor = ThemeTokens.topBarBackground)
}

/**
 * Every enabled model adds a section to a plain Column, so all sections are composed at once
 * rather than lazily. This function does no scrolling itself, so that is up to its caller.
 */
@Composable
internal fun ComponentList(
    dateRange: ComponentDateRange,
    componentListViewModel: ComponentListViewModel,
    dailySummaryViewModel: DailySummaryViewModel
) {
    // The state is null until the LiveData first emits, and nothing is drawn until then.
    val components = componentListViewModel.components.observeAsState()
    Column {
        // Sections appear in list order, and disabled entries are skipped rather than hidden.
        // Every section is drawn for the same dateRange.
        components.value?.forEach { model ->
            if (model.enabled) {
                // For example, models [HeartRate enabled, Calories disabled, HrvComponenent
                // enabled] draw HeartRateCard and then HrvComponent, each given only dateRange.
                when (model.type) {
                    ComponentType.SkinTemperature -> temperatureSection(dateRange)
                    ComponentType.HeartZone -> HRZonesComponent(dateRange)
                    ComponentType.HeartRate -> HeartRateCard(dateRange)
                    ComponentType.Calories -> CaloriesComponent(dateRange)
                    ComponentType.RespirationComponent -> RespirationComponent(dateRange)
                    ComponentType.HrvComponenent -> HrvComponent(dateRange)
                }
            }
        }
    }
}
