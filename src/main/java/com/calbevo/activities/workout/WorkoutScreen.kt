package com.calbevo.activities.workout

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
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.calbevo.dashboard.component_list.ComponentListState
import com.calbevo.dashboard.component_list.ComponentListViewModel
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens
import com.aidmed.R
import com.google.android.gms.maps.MapView

/**
 * Holds the workout screen. The map, the stop dialog and the buttons all read and write state on
 * the WorkoutViewModel passed in.
 */
object WorkoutScreen {

    /**
     * Lays out a fixed 300 dp map header above a scrolling column of text, controls and the
     * component list. The caller supplies the MapView, and the AndroidView factory returns that
     * same instance.
     */
    @Composable
    fun WorkoutView(
        componentItems: ComponentListViewModel,
        componentList: ComponentListState,
        viewModel: WorkoutViewModel,
        mapView: MapView
    ) {
        val menuItems by componentItems.menuItems.collectAsState()
        // Keyed on menuItems, so the component list is refreshed only when the collected items
        // change, not on every recomposition.
        LaunchedEffect(menuItems) { componentList.updateComponents(menuItems) }

        val workoutStarted by viewModel.workoutStarted.collectAsState()
        val stopPressed by viewModel.stopPressed.collectAsState()
        val disableButton by viewModel.disableButton.collectAsState()
        val timeText by viewModel.timeText.collectAsState()
        // Kept as State rather than delegated with `by`, because the map factory and its ready
        // callback read .value later, outside this composition pass.
        val locationDenied = viewModel.locationDenied.collectAsState()

        // Remembered across recompositions, so the camera is centered on the last location at most
        // once while this composable stays in the composition.
        val hasCenteredOnLocation = remember { mutableStateOf(false) }

        val elapsedBigStyle = AppTypography.dashboardMetricLarge()

        // The dialog is composed only while showStopDialog is true. Cancel and outside dismissal
        // clear the flag, but confirming calls stopWorkout without clearing it here.
        if (viewModel.showStopDialog.value) {
            AppAlertDialog(
                title = { StopWorkoutQuestionTitle() },
                visible = viewModel.showStopDialog.value,
                onDismissRequest = { viewModel.showStopDialog.value = false },
                confirmButton = {
                    TextButton(onClick = {
                        viewModel.stopWorkout()
                    }) {
                        StopButtonLabel(this)
                    }
                },
                dismissButton = {
                    TextButton(onClick = { viewModel.showStopDialog.value = false }) {
                        CancelButtonLabel(this)
                    }
                }
            )
        }

        Box(
            modifier = Modifier
                .padding()
                .background(color = ThemeTokens.baseBackground)
        ) {
            Column(modifier = Modifier.matchParentSize()) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(color = ThemeTokens.menuBackground),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // safeDrawingPadding and statusBarsPadding keep the back button clear of the
                    // system bars and cutouts.
                    Row(Modifier.fillMaxWidth().safeDrawingPadding().statusBarsPadding()) {
                        TextButton(onClick = {
                            viewModel.onBackPressed()
                        }) {
                            BackArrowIcon()
                        }
                    }
                    androidx.compose.foundation.layout.Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(300.dp)
                    ) {
                        // AndroidView calls the factory once, when the view is created.
                        // getMapAsync is therefore requested then, not on every recomposition.
                        AndroidView(
                            modifier = Modifier.matchParentSize(),
                            factory = MapViewFactory(mapView, locationDenied, viewModel, hasCenteredOnLocation)
                        )
                        // While location is denied, a transparent overlay covers the map. Any tap
                        // on it goes to handleLocationDenied, and indication = null suppresses the
                        // ripple.
                        if (locationDenied.value) {
                            Box(
                                modifier = Modifier
                                    .matchParentSize()
                                    .clickable(
                                        indication = null,
                                        interactionSource = null,
                                        onClick = { viewModel.handleLocationDenied() }
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                Image(
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(vertical = 20.dp, horizontal = 20.dp)
                                        .size(40.dp),
                                    imageVector = ImageVector.vectorResource(R.drawable.ic_map_settings),
                                    colorFilter = ColorFilter.tint(Color(0xFF34D398))
                                )
                                Text(
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .fillMaxWidth()
                                        .padding(horizontal = 20.dp),
                                    textAlign = TextAlign.Center,
                                    text = stringResource(R.string.locationDenied),
                                    color = Color(0xFF34D398),
                                    fontSize = 17.sp
                                )
                            }
                        }
                    }
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .verticalScroll(rememberScrollState(), enabled = true)
                ) {
                    Spacer(modifier = Modifier.height(16.dp))
                    // Until stop is pressed, the screen shows the intro text. Afterwards it shows
                    // the elapsed time row, which is driven by timeText.
                    if (!stopPressed) {
                        Text(
                            modifier = Modifier.padding(horizontal = 30.dp),
                            textAlign = TextAlign.Center,
                            text = stringResource(R.string.let_s_roll_workout_today),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 5,
                            color = ThemeTokens.baseContent,
                            style = AppTypography.title()
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            textAlign = TextAlign.Center,
                            text = stringResource(R.string.your_workout_will_be_held_outdoor),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 5,
                            color = Color(0xFF2471ED),
                            style = AppTypography.workoutSubtitle()
                        )
                    } else {
                        androidx.compose.foundation.layout.Row(
                            modifier = Modifier.fillMaxWidth().height(70.dp)
                        ) {
                            Text(
                                modifier = Modifier
                                    .weight(1F)
                                    .align(Alignment.CenterVertically),
                                text = stringResource(R.string.elapsed_time),
                                overflow = TextOverflow.Ellipsis,
                                color = ThemeTokens.baseContent,
                                style = AppTypography.workoutSecondaryLabel()
                            )
                            Text(
                                modifier = Modifier
                                    .padding(end = 20.dp)
                                    .align(Alignment.CenterVertically),
                                text = timeText,
                                overflow = TextOverflow.Ellipsis,
                                color = ThemeTokens.baseContent,
                                style = elapsedBigStyle
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // The start button is shown only while stopPressed is false. Its click clears
                    // any pending stop dialog, opens metaBandItem and then starts the workout, in
                    // that order.
                    if (!stopPressed) {
                        AppButton(onClick = {
                            viewModel.showStopDialog.value = false
                            componentList.viewComponent(componentList.metaBandItem, true)
                            viewModel.startWorkout()
                        }) {
                            Text(
                                text = stringResource(R.string.start_workout),
                                style = AppTypography.actionLabel()
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // The component list sits inside the scrolling column, so it scrolls together
                    // with the controls.
                    componentList.ComponentList()
                    Spacer(modifier = Modifier.height(16.dp))
                    // The stop row appears only once workoutStarted is true. The button is enabled
                    // when disableButton is true. Its click only opens the confirmation dialog.
                    if (workoutStarted) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            AppButton(
                                modifier = Modifier
                                    .weight(1F)
                                    .align(Alignment.CenterVertically),
                                onClick = ShowStopDialogAction(viewModel),
                                enabled = disableButton
                            ) {
                                Text(text = stringResource(R.string.stop), style = AppTypography.actionLabel())
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }

}
