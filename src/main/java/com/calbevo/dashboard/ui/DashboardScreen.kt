/*
 * Builds the dashboard's Compose UI: a top app bar and the scrollable day view below it. AppBar
 * reads connection and battery state from AppBarState flows and passes them, along with the click
 * callbacks, to AppBarButtons. Dashboard stacks the workout list, a summary header with a settings
 * button, and the component list inside one scrolling column. A progress overlay is drawn over
 * them in the same Box while isLoading is set. While showDatePicker is set, a platform date dialog
 * is shown; a picked day is set to midnight and handed to both the daily summary view model and
 * the event map controller, and each is then asked to reload.
 */
package com.calbevo.dashboard.ui

import android.app.DatePickerDialog
import android.widget.DatePicker
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calbevo.log.ComponentDateRange
import com.calbevo.dashboard.AppBarState
import com.calbevo.dashboard.component_list.ComponentListViewModel
import com.calbevo.dashboard.componentlist.ui.ComponentList
import com.calbevo.dashboard.measurements.DailySummaryViewModel
import com.calbevo.dashboard.eventmap.EventMapController
import com.calbevo.dashboard.ui.components.workout.showWorkoutList
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens
import com.aidmed.R
import java.util.Calendar
import java.util.Date

/**
 * Apart from the two collected flows, AppBar keeps no state of its own; every click callback is
 * forwarded untouched to the matching slot.
 */
@Composable
fun AppBar(
    appBarState: AppBarState,
    title: String,
    onProfileClick: () -> Unit,
    onAddClick: () -> Unit,
    onTitleClick: () -> Unit,
    onPairingClick: () -> Unit
) {
    // collectAsState subscribes while AppBar is in composition, so each new connected or
    // batteryLevel value recomposes the bar and AppBarButtons gets the latest pair.
    val isConnected by appBarState.connected.collectAsState()
    val batteryLevel by appBarState.batteryLevel.collectAsState()

    TopAppBar(
        backgroundColor = ThemeTokens.dividerTint,
        title = {
            Text(
                text = title,
                modifier = Modifier.clickable(onClick = onTitleClick),
                style = AppTypography.appBarTitle.copy(color = ThemeTokens.topBarTextColor)
            )
        },
        navigationIcon = {
            IconButton(onClick = onProfileClick) {
                UserIcon()
            }
        },
        actions = {
                AppBarButtons(
                    onClick = onAddClick,
                    onPairingClick = onPairingClick,
                    isConnected = isConnected,
                    batteryLevel = batteryLevel
                )
        }
    )
}

/**
 * dateRange goes only to ComponentList; the view models and the controller are also used by the
 * date picker callback, the one place here that changes the selected day.
 */
@Composable
fun Dashboard(
    day: Date,
    dateRange: ComponentDateRange,
    componentListViewModel: ComponentListViewModel,
    dailySummaryViewModel: DailySummaryViewModel,
    eventMapController: EventMapController
) {
    val context = LocalContext.current
    // Both flags are remembered, so they survive recomposition but start again at false when
    // Dashboard re-enters composition.
    var isLoading by remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }
    // currentDay holds a single Calendar that the picker callback mutates in place. It starts at
    // today with hour, minute and second zeroed, but its milliseconds are left as they were.
    val currentDay = remember {
        mutableStateOf(
            Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }
        )
    }

    Column(Modifier.fillMaxWidth().background(ThemeTokens.secondaryColor)) {
        Divider(modifier = Modifier.shadow(8.dp), color = ThemeTokens.dividerTint)
        // Box draws its children in order, so the loading overlay declared after the scrolling
        // content is painted on top of it.
        Box(contentAlignment = Alignment.TopCenter) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // Only this inner column scrolls; the divider above it stays fixed.
                Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
                    Column(
                        Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        showWorkoutList(eventMapController)

                        Row(verticalAlignment = Alignment.CenterVertically) {

                            // weight(1f) gives the title whatever width remains after the 36 dp
                            // icon and the 36 dp spacer, so the icon sits 36 dp in from the right
                            // edge.
                            Text(
                                text = stringResource(R.string.summary),
                                color = ThemeTokens.textColor,
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(vertical = 12.dp, horizontal = 24.dp),
                                textAlign = TextAlign.Start,
                                style = AppTypography.sectionTitle
                            )

                            // The padding comes after size and clickable, so the whole 36 dp
                            // square is clickable while the drawn icon shrinks to 36 − 2×6 = 24
                            // dp.
                            Image(
                                modifier = Modifier
                                    .size(36.dp)
                                    .clickable(onClick = OpenEditComponentsAction(context))
                                    .padding(6.dp),
                                imageVector = ImageVector.vectorResource(id = R.drawable.ic_settings),
                                contentDescription = null,
                                colorFilter = ColorFilter.tint(ThemeTokens.iconTint, BlendMode.SrcIn)
                            )
                            Spacer(modifier = Modifier.width(36.dp))
                        }
                        ComponentList(dateRange, componentListViewModel, dailySummaryViewModel)
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }
            }

            // The overlay fills the Box width, is painted with the theme background colour, and
            // centres the spinner horizontally.
            if (isLoading) {
                Column(
                    Modifier.fillMaxWidth().background(MaterialTheme.colors.background),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator()
                }
            }
        }
    }

    // The dialog is built and shown from inside composition whenever the flag is true at that
    // point.
    if (showDatePicker) {
        DatePickerDialog(
            context,
            { _: DatePicker, year: Int, month: Int, dayOfMonth: Int ->
                currentDay.value.set(year, month, dayOfMonth, 0, 0, 0)
                // set(year, month, dayOfMonth, 0, 0, 0) does not touch MILLISECOND, so it is
                // cleared here. The resulting Date is exactly local midnight of the picked day.
                // DatePicker reports month 0-based, as Calendar expects, so it is passed on
                // unchanged.
                currentDay.value.set(Calendar.MILLISECOND, 0)
                val resultDate = currentDay.value.time
                // Each target receives the new day before its reload call, so the setter always
                // runs ahead of the matching refresh.
                dailySummaryViewModel.setDay(resultDate)
                dailySummaryViewModel.refreshData()
                eventMapController.setDayRange(resultDate)
                eventMapController.reloadTrainings()
                // Clearing the flag stops the dialog branch from running on the next composition.
                showDatePicker = false
            },
            currentDay.value.get(Calendar.YEAR),
            currentDay.value.get(Calendar.MONTH),
            currentDay.value.get(Calendar.DAY_OF_MONTH)
        ).apply {
            // Days after today cannot be picked.
            datePicker.maxDate = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }.timeInMillis

            // Dismissing without picking a date also clears the flag, which leaves currentDay and
            // both consumers on the previous day.
            setOnDismissListener { showDatePicker = false }
            show()
        }
    }
}
