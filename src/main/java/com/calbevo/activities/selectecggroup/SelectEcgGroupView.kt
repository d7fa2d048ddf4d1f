/*
 * Renders the ECG group picker as a top bar over a box whose content follows the view model's
 * screen state: a spinner while the list is fetched, a scrolling list of groups on success, and a
 * "No data" message on error. Each group row shows its time range, a small spinner while that
 * group's own figures load, and three columns for heart rate, temperature and respiration. The
 * figures are strings held in each group's flows and filled by that group's own requests. A
 * temperature that parses as a number is formatted in the unit the application prefers.
 */
package com.calbevo.activities.selectecggroup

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calbevo.CalbevoApplication
import com.calbevo.dashboard.componentlist.ui.GroupLoadState
import com.calbevo.dashboard.header.LoadState
import com.calbevo.theme.AppTypography
import com.calbevo.ui.StringFormattingUtils
import kotlin.text.toFloatOrNull

/**
 * Entry composable; the view model is read only inside selectReportFromBackend, so all state
 * observation happens there.
 */
@Composable
fun SelectEcgGroupView(viewModel: SelectEcgGroupViewModel) {
    Scaffold {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColorsInstance.backgroundColor()),
        ) {
            // The top bar sits above the content in the same column, so the content takes the
            // space below it.
            SelectEcgGroupTopBar()
            // Draws below the top bar, and its Box fills the rest of the Column.
            selectReportFromBackend(viewModel)
        }
    }
}

@Composable
fun SelectEcgGroupTopBar() {
    // LocalContext can only be read during composition, so it is captured here and passed down to
    // the navigation icon content.
    val context = LocalContext.current

    // TopBarContent(context) is called during composition, and what it returns fills the
    // navigation icon slot.
    TopAppBar(
        title = { TitleContent() },
        navigationIcon = TopBarContent(context),
        backgroundColor = AppColorsInstance.cardBackground,
    )
}

/**
 * Despite its name, it sends no request. It only draws what state and groups hold, and state
 * leaves Idle only when SelectEcgGroupViewModel.loadGroups runs.
 */
@Composable
fun selectReportFromBackend(
    viewModel: SelectEcgGroupViewModel,
) {
    // The screen state and the group list are collected separately. Groups are drawn only in
    // Success, even if the list is non-empty in another state.
    val state by viewModel.state.collectAsState()
    val summaries by viewModel.groups.collectAsState()
    // Needed for the application context when a temperature is formatted.
    val context = LocalContext.current

    // Padding comes before fillMaxSize, so the box, and with it the centred spinner or message,
    // fills the space inside the 8dp inset.
    Box(modifier = Modifier.padding(8.dp).fillMaxSize()) {
        // Idle, fetching, fetched and no-data handling
        when (state) {
            // Idle draws nothing, so the box stays empty until fetching starts.
            GroupLoadState.Idle -> {
            }

            // Covers only the list request; once the list arrives, each group can show its own
            // spinner instead.
            GroupLoadState.Fetching -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Uses the same primary colour as the per-row spinners.
                    CircularProgressIndicator(color = AppColorsInstance.getPrimaryColor())
                }
            }

            // The view model sets Success only for a non-empty list, so an empty range lands in
            // Error instead.
            GroupLoadState.Success -> {
                // A scrolling Column composes every group up front rather than lazily, so all rows
                // collect their flows at once.
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Each group's flows are collected inside the loop, so a row recomposes when
                    // its own values change. The list itself is replaced only when the groups flow
                    // emits.
                    summaries.forEach { group ->

                        val groupState by group.state.collectAsState()
                        // The three figures are plain strings shown as the group callbacks wrote
                        // them, so a parse failure shows FAILED_DATA_STRING in its column.
                        val rate by group.rate.collectAsState()
                        val temperature by group.temperature.collectAsState()
                        val respiration by group.respiration.collectAsState()

                        // Each group is a padded Column of three parts: the time-range row, the
                        // figures row and the divider.
                        Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
                            // The fixed 24dp height keeps the row the same size whether or not the
                            // spinner is shown.
                            Row(
                                modifier = Modifier.fillMaxWidth().height(24.dp)
                            ) {
                                // The weight takes the remaining width, which keeps the 24dp
                                // spinner pinned to the right edge within the 24dp-high row.
                                Text(
                                    group.formatTimeRange(),
                                    modifier = Modifier.weight(1f),
                                    color = AppColorsInstance.getSecondaryColor(),
                                    fontSize = 14.sp
                                )
                                // This is the group's own load state, separate from the screen
                                // state. A row can show a spinner while the list as a whole is
                                // already in Success.
                                if (groupState == LoadState.Fetching) {
                                    // A 2dp stroke keeps the small spinner in proportion to its
                                    // 24dp size.
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(
                                            24.dp
                                        ),
                                        color = AppColorsInstance.getPrimaryColor(),
                                        strokeWidth = 2.dp
                                    )
                                }
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            // Equal weights split the row into three equal columns, each centring
                            // its value over its caption.
                            Row {
                                Column(
                                    modifier = Modifier.weight(1f),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Shown as stored, with no formatting applied here.
                                    Text(
                                        text = rate,
                                        style = AppTypography.getTypography().body1,
                                        color = AppColorsInstance.getPrimaryColor()
                                    )
                                    // The captions are literal strings rather than string
                                    // resources, so they read the same in every locale.
                                    Text(
                                        text = "Heart Rate",
                                        style = AppTypography.getTypography().caption,
                                        color = AppColorsInstance.getSecondaryColor()
                                    )
                                }
                                Column(
                                    modifier = Modifier.weight(1f),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Only text that parses as a float is formatted with the unit
                                    // setting; text that does not parse is shown unchanged. For
                                    // example, "36.6" goes through temperatureStringFromValue,
                                    // while a non-numeric string is printed as it is.
                                    Text(
                                        text = if (temperature.toFloatOrNull() !== null) {
                                            // This requires the application context to be an
                                            // CalbevoApplication; any other context throws
                                            // ClassCastException here.
                                            val application =
                                                context.applicationContext as CalbevoApplication
                                            // isFahrenheitPreferred is read each time this text is
                                            // composed, so a changed setting appears on the row's
                                            // next recomposition.
                                            StringFormattingUtils.temperatureStringFromValue(
                                                application.isFahrenheitPreferred,
                                                temperature.toFloat()
                                            )
                                        } else {
                                            temperature
                                        }, style = AppTypography.getTypography().body1,
                                        color = AppColorsInstance.getPrimaryColor()
                                    )
                                    Text(
                                        text = "Temperature",
                                        style = AppTypography.getTypography().caption,
                                        color = AppColorsInstance.getSecondaryColor()
                                    )
                                }
                                Column(
                                    modifier = Modifier.weight(1f),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Respiration is fetched only after the temperature has
                                    // parsed, so this column can still hold its earlier text after
                                    // temperature has updated.
                                    Text(
                                        text = respiration,
                                        style = AppTypography.getTypography().body1,
                                        color = AppColorsInstance.getPrimaryColor()
                                    )
                                    Text(
                                        text = "Respiration",
                                        style = AppTypography.getTypography().caption,
                                        color = AppColorsInstance.getSecondaryColor()
                                    )
                                }
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            // Every group, including the last, ends with a divider.
                            Divider(modifier = Modifier.height(1.dp))
                        }

                    }
                }
            }

            // An error shows a plain "No data" message. No error detail reaches the user.
            GroupLoadState.Error -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The same message covers a failed request, a null body and an empty range,
                    // since the view model sets Error for all three.
                    Text("No data", color = AppColorsInstance.getPrimaryColor())
                }
            }
        }

    }
}
