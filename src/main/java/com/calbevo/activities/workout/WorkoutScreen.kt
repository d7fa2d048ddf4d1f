/*
 * Builds the workout screen in Compose from state held in WorkoutViewModel, ComponentListViewModel
 * and ComponentListState. The top-level WorkoutView stacks AppBar over a weighted area that shows
 * either Content in a scrolling column (summary mode, while isSummaryVisible is true) or
 * WorkoutScreen.WorkoutView (live mode), which wraps the same Content with a map header, intro or
 * elapsed time, and start and stop controls. Exit, menu and loading dialogs sit beside that column
 * and show themselves from their own view-model flags. Most user actions only write view-model
 * state or call view-model methods, and the screen redraws from the flows it collects; one MapView
 * is handed to AndroidView through MapViewFactory.
 */
package com.calbevo.activities.workout

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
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
import com.calbevo.theme.AppAlertDialog
import com.calbevo.theme.AppButton
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens
import com.aidmed.R
import com.google.android.gms.maps.MapView
import android.content.Intent
import android.content.res.Resources
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.zIndex
import com.calbevo.CalbevoApplication
import com.calbevo.dashboard.component_list.EditComponentsActivity
import com.calbevo.dashboard.componentlist.ui.ComponentList
import com.calbevo.models.EventItem
import com.calbevo.sdk.communication.WearState
import com.calbevo.theme.MenuDialog
import com.calbevo.theme.dialogPadding
import com.calbevo.theme.dialogShape
import com.calbevo.theme.dpToPx
import kotlinx.coroutines.flow.StateFlow
import java.util.Locale

/**
 * Groups the live-mode screen under one name, called as WorkoutScreen.WorkoutView to keep it apart
 * from the top-level WorkoutView of the same name.
 */
object WorkoutScreen {

    /**
     * Live-mode layout: a fixed map header with a back button, then a scrolling column of intro or
     * elapsed time, the start button, Content and the stop row. Three flows steer it: stopPressed
     * swaps the intro for the elapsed time and hides start, workoutStarted reveals the stop row,
     * and disableButton disables stop and raises the blocking saving dialog.
     */
    @Composable
    fun WorkoutView(
        componentItems: ComponentListViewModel,
        componentList: ComponentListState,
        viewModel: WorkoutViewModel,
        mapView: MapView
    ) {
        // observeAsState yields null until the LiveData emits; the effect below still runs once on
        // entry with that null key.
        val components by componentItems.components.observeAsState()
        // Keyed on components, so the component list is refreshed only when the collected items
        // change, not on every recomposition.
        LaunchedEffect(components) { componentList.populateItems(componentItems) }

        // workoutStarted, stopPressed, disableButton and timeText are unwrapped with by, so a
        // change in any of them recomposes this view.
        val workoutStarted by viewModel.workoutStarted.collectAsState()
        val stopPressed by viewModel.stopPressed.collectAsState()
        val disableButton by viewModel.disableButton.collectAsState()
        val timeText by viewModel.timeText.collectAsState()
        // Kept as a State rather than unwrapped, because MapViewFactory and its map callbacks read
        // locationDenied.value later, when the map loads, and so see the value current at that
        // moment instead of one captured now.
        val locationDenied = viewModel.locationDenied.collectAsState()

        // Shared with MapReadyCallback through MapViewFactory: the first map load that is not
        // location-denied sets it to true, so the camera jumps to the last known location at most
        // once while this composable stays in the composition. MapSection keeps its own separate
        // flag.
        val hasCenteredOnLocation = remember { mutableStateOf(false) }

        val elapsedBigStyle = AppTypography.dashboardMetricLarge()

        // The dialog is composed only while showStopDialog is true; ShowStopDialogAction on the
        // stop button is what opens it.
        if (viewModel.showStopDialog.value) {
            // Confirm calls stopWorkout without a completion lambda; Cancel and outside taps clear
            // showStopDialog, which drops the dialog on the next recomposition.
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

        // While the stopped workout is being posted, the "saving workout" surface shows.
        if (disableButton) {
            // The empty onDismissRequest ignores back presses and outside taps, so this dialog
            // stays until disableButton turns false.
            Dialog(onDismissRequest = {}) { WorkoutSurfaceContent() }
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
                    // The insets keep the back button clear of the status bar; its click only
                    // calls viewModel.onBackPressed, and BackArrowIcon supplies just the icon.
                    Row(Modifier.fillMaxWidth().safeDrawingPadding().statusBarsPadding()) {
                        TextButton(onClick = {
                            viewModel.onBackPressed()
                        }) {
                            BackArrowIcon()
                        }
                    }
                    // Fixed 300 dp map area; the map and the denial overlay both fill it with
                    // matchParentSize, so the overlay covers the map exactly.
                    androidx.compose.foundation.layout.Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(300.dp)
                    ) {
                        // The factory runs when the view is created: it requests the GoogleMap and
                        // returns the shared mapView.
                        AndroidView(
                            modifier = Modifier.matchParentSize(),
                            factory = MapViewFactory(mapView, locationDenied, viewModel, hasCenteredOnLocation)
                        )
                        // When location is denied, a clickable overlay without ripple covers the
                        // whole map, takes taps away from the map and sends each one to
                        // handleLocationDenied; the map-settings icon at the top end and the
                        // centred message share one fixed tint.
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
                                    contentDescription = null,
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
                // Only this lower column scrolls; the map header above stays fixed.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .verticalScroll(rememberScrollState(), enabled = true)
                ) {
                    Spacer(modifier = Modifier.height(16.dp))
                    // Before stop is pressed, the title and the outdoor notice show, each capped
                    // at 5 lines with an ellipsis; afterwards the elapsed-time row replaces them.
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
                        // The label takes the remaining width through weight(1F) and ellipsizes
                        // when crowded, while timeText keeps its natural width 20 dp from the end,
                        // so a long time string squeezes the label and not the number.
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
                    // any pending stop dialog and then starts the workout.
                    if (!stopPressed) {
                        AppButton(onClick = {
                            viewModel.showStopDialog.value = false
                            viewModel.startWorkout()
                        }) {
                            Text(
                                text = stringResource(R.string.start_workout),
                                style = AppTypography.actionLabel()
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // The tiles, the gear and the component list sit inside the scrolling column,
                    // so they scroll together with the controls.
                    Content(componentItems, componentList, viewModel, mapView)
                    Spacer(modifier = Modifier.height(16.dp))
                    // The stop row appears only once workoutStarted is true. The button is disabled
                    // while the workout is being saved. Its click only opens the confirmation dialog.
                    if (workoutStarted) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // weight(1F) stretches the single stop button across the whole row.
                            AppButton(
                                modifier = Modifier
                                    .weight(1F)
                                    .align(Alignment.CenterVertically),
                                onClick = ShowStopDialogAction(viewModel),
                                enabled = !disableButton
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

/**
 * Compose root view of the workout screen.
 */
@Composable
fun WorkoutView(
    componentManager: ComponentListState,
    componentListViewModel: ComponentListViewModel,
    viewModel: WorkoutViewModel,
    mapView: MapView,
    onExit: () -> Unit,
) {
    // Chooses between summary and live content below; AppBar and Content collect the same flow on
    // their own.
    val isSummaryVisible by viewModel.isSummaryVisible.collectAsState()

    // With a weighted middle Box, AppBar takes its own height and the Box takes all the height
    // left over.
    Column(
        modifier = Modifier
            .background(color = ThemeTokens.baseBackground),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        AppBar(viewModel, onExit)

        // propagateMinConstraints passes the Box's minimum size down to its child, so either
        // content fills the whole weighted area.
        Box(modifier = Modifier.weight(1f), propagateMinConstraints = true) {
            // The summary state shows the past trainings; the live state is WorkoutScreen's view,
            // which has its own start and stop buttons.
            if (isSummaryVisible) {
            // Content emits its parts without a container of its own, so summary mode wraps it in
            // this full-size scrolling column.
            Column(
                modifier = Modifier
                    .zIndex(0f)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                Content(componentListViewModel, componentManager, viewModel, mapView)
            }
            } else {
                WorkoutScreen.WorkoutView(componentListViewModel, componentManager, viewModel, mapView)
            }
        }
    }

    // ExitDialog and LoadingDialog appear only while exitDialogVisible or isLoading is true;
    // PreviewMenuOptionsDialog hands isMenuOpen to MenuDialog.
    ExitDialog(viewModel, onExit)

    PreviewMenuOptionsDialog(viewModel)

    LoadingDialog(viewModel)
}

/**
 * Top app bar with the workout title, a stop button and, in summary mode, a menu action.
 */
@Composable
fun AppBar(viewModel: WorkoutViewModel, onExit: () -> Unit) {
    val workoutType by viewModel.workoutType.collectAsState()
    val isSummaryVisible by viewModel.isSummaryVisible.collectAsState()

    // The close icon passes onExit as the lambda given to stopWorkout, so when the screen exits
    // depends on stopWorkout invoking it; the stop dialog's confirm in live mode calls stopWorkout
    // with no lambda.
    val onStop = {
        viewModel.stopWorkout {
            onExit()
        }
    }

    // The title text comes from the string resource held by the current workout type, so it
    // changes whenever workoutType emits.
    TopAppBar(
        title = {
            Text(
                text = stringResource(workoutType.stringId),
                style = AppTypography.typography.h2.copy(color = ThemeTokens.appBarTitle)
            )
        },
        navigationIcon = {
            IconButton(onClick = onStop) {
                Icon(Icons.Filled.Close, contentDescription = null)
            }
        },
        actions = {
            if (isSummaryVisible) {
                // The overflow button appears only in summary mode and only sets isMenuOpen, which
                // PreviewMenuOptionsDialog reads.
                IconButton(onClick = { viewModel.isMenuOpen.value = true }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = null)
                }
            }
        },
        backgroundColor = ThemeTokens.dividerTint,
    )
}

/**
 * Emits its parts straight into the caller's Column: in summary mode the trainings strip and map
 * first, then a row of metric tiles, the Summary heading with its gear, the component list and a
 * trailing spacer. Both callers wrap it in a vertically scrolling column. isSummaryVisible,
 * isRunning, isMapVisible and wearState decide which tiles and sections appear.
 */
@Composable
fun Content(
    componentListViewModel: ComponentListViewModel,
    componentManager: ComponentListState,
    viewModel: WorkoutViewModel,
    mapView: MapView
) {
    val context = LocalContext.current
    val isRunning by viewModel.isRunning.collectAsState()
    val wearState by viewModel.wearState.collectAsState()
    val isSummaryVisible by viewModel.isSummaryVisible.collectAsState()
    val isMapVisible by viewModel.isMapVisible.collectAsState()

    componentManager.dragging.collectAsState()
    componentManager.canDrag.collectAsState()
    componentManager.items.collectAsState()

    // The gear below opens EditComponentsActivity in workout mode, passing the current workout
    // type as an extra; it is started from the composition's context.
    val startAction = {
        val intent = Intent(context, EditComponentsActivity::class.java)
        intent.putExtra("PARAM_COMPONENT_LIST_MODE", "Workout")
        intent.putExtra("PARAM_WORKOUT_TYPE", viewModel.workoutType.value)
        context.startActivity(intent)
    }

    // In summary mode the strip of past trainings comes first.
    if (isSummaryVisible) {
        TrainingsListRow(viewModel = viewModel)
    }

    // The live state has WorkoutScreen's map above this content.
    if (isMapVisible && isSummaryVisible) {
        MapSection(viewModel = viewModel, mapView = mapView)
    }

    Spacer(modifier = Modifier.height(24.dp))

    if (!isSummaryVisible) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
        ) {
            // Live metrics differ from preview totals.
            Tile(R.drawable.ic_play, value = viewModel.startTime)
            Tile(R.drawable.ic_later, value = viewModel.scheduledTime)

            // Start and scheduled times always come first, and the third tile is always exactly
            // one of pace, heart rate or calories: with the map, pace; running without the map,
            // heart rate when wearState is placedProperly and calories otherwise; not running
            // without the map, calories. So the live row always holds three equal tiles.
            if (isRunning) {
                if (isMapVisible) {
                    Tile(R.drawable.ic_rabbit, value = viewModel.pace)
                }
                if (!isMapVisible) {
                    if (wearState == WearState.placedProperly) {
                        Tile(R.drawable.ic_heartbeat, value = viewModel.heartRate)
                    }
                    if (wearState != WearState.placedProperly) {
                        Tile(R.drawable.ic_burn_solid, value = viewModel.calories)
                    }
                }
            } else {
                if (isMapVisible) {
                    Tile(R.drawable.ic_rabbit, value = viewModel.pace)
                }
                if (!isMapVisible) {
                    Tile(R.drawable.ic_burn_solid, value = viewModel.calories)
                }
            }
        }
    } else {
        // These flows are collected inside the branch, so they are only observed while summary
        // mode is shown.
        val startTime by viewModel.startTime.collectAsState()
        val duration by viewModel.duration.collectAsState()
        val speed by viewModel.speed.collectAsState()

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
        ) {
            PreviewTile(
                title = stringResource(R.string.start_time).uppercase(Locale.getDefault()),
                value = startTime,
            )

            // Durations under 60 show as a plain count with the secs label; from 60 up the value
            // is divided by 60 with integer division and labelled mins, e.g. 45 shows 45 secs and
            // 125 shows 2 mins, dropping the remaining 5.
            PreviewTile(
                title = stringResource(R.string.duration).uppercase(Locale.getDefault()),
                value = if (duration < 60L) duration.toString() else (duration / 60).toString(),
                subTitle = if (duration < 60L) stringResource(R.string.secs) else stringResource(R.string.mins),
            )

            // speed is multiplied by 3.6 before speedStringFromValue formats it with the unit
            // preference, e.g. 5.0 becomes 18.0; the subtitle reads mph when feet are preferred
            // and km/h otherwise.
            if (isMapVisible) {
                PreviewTile(
                    title = stringResource(R.string.speed).uppercase(Locale.getDefault()),
                    value = speedStringFromValue(
                        (context.applicationContext as CalbevoApplication).isFeetPreferred,
                        speed * 3.6
                    ),
                    subTitle = if ((context.applicationContext as CalbevoApplication).isFeetPreferred) "mph" else "km/h",
                )
            }

            // calories.value is read directly and converted with toInt, which drops any fraction.
            if (!isMapVisible) {
                PreviewTile(
                    title = stringResource(R.string.calories).uppercase(Locale.getDefault()),
                    value = viewModel.calories.value.toInt().toString(),
                    subTitle = "kcal",
                )
            }
        }
    }

    Spacer(modifier = Modifier.height(32.dp))

    // The gear is 36 dp with clickable applied before the 6 dp padding, so the whole 36 dp square
    // takes taps while the icon draws in the inner 24 dp.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = stringResource(R.string.summary),
            modifier = Modifier
                .weight(1f)
                .padding(start = 24.dp),
            color = ThemeTokens.secondaryColor,
            textAlign = TextAlign.Start,
            style = AppTypography.typography.h1
        )

        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_settings),
            contentDescription = null,
            modifier = Modifier
                .size(36.dp)
                .clickable { startAction.invoke() }
                .padding(6.dp),
            colorFilter = ColorFilter.tint(ThemeTokens.textColor)
        )

        Spacer(modifier = Modifier.width(24.dp))
    }

    // The component list is composed only once dateRange holds a value; while it is null this area
    // stays empty.
    val dateRange = viewModel.dateRange.collectAsState()

    dateRange.value?.let {
        ComponentList(
            dateRange = it,
            componentListViewModel,
            viewModel.componentEditor
        )
    }

    if (!isSummaryVisible) {
        Spacer(modifier = Modifier.height(128.dp))
    } else {
        Spacer(modifier = Modifier.height(32.dp))
    }
}

/**
 * Horizontal strip of past events, 96 dp high with items 180 dp wide; a tap calls selectEvent, and
 * the item whose id matches selectedEvent is highlighted and scrolled toward the screen centre.
 */
@Composable
fun TrainingsListRow(viewModel: WorkoutViewModel) {
    val context = LocalContext.current
    val indicatorShape = RoundedCornerShape(50)
    val itemWidth = 180.dp

    val events by viewModel.events.collectAsState()
    val scrollState = rememberScrollState()
    // Width of the whole display in pixels, taken from system resources rather than this view's
    // size; it is the reference for centring the selected item.
    val screenWidth = Resources.getSystem().displayMetrics.widthPixels

    // Selecting only reports the item to the view model; the highlight and the scroll follow once
    // selectedEvent changes and the strip recomposes.
    val onItemClick = { item: EventItem ->
        viewModel.selectEvent(item)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(96.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxHeight().horizontalScroll(scrollState),
            verticalAlignment = Alignment.CenterVertically
        ) {
            events.forEachIndexed { i, item ->
                val isSelected = item.id == viewModel.selectedEvent.value?.id

                Column(
                    modifier = Modifier
                        .width(itemWidth)
                        .clickable { onItemClick(item) },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = item.getStrDate(context),
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = if (isSelected) ThemeTokens.secondaryColor else ThemeTokens.textColor,
                        fontSize = 14.sp,
                    )

                    // The selected item gets a 4 dp gap plus a 4 dp accent bar and the others an 8
                    // dp spacer, so every label sits at the same height whichever item is
                    // selected.
                    if (isSelected) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Box(
                            modifier = Modifier
                                .width(86.dp)
                                .height(4.dp)
                                .background(ThemeTokens.accentColor, indicatorShape)
                        )
                    } else {
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }

                // Scroll so that the selected item ends up centred on screen.
                if (isSelected) {
                    // The target is the item's left edge, dpToPx(180) times i, plus half an item,
                    // minus half the screen. If dpToPx returns 540 and the display is 1080 px
                    // wide, item 2 gives offset 1080 − 540 = 540 and target 270 + 540 = 810, which
                    // puts the item's centre at 1350 − 810 = 540, mid-screen. Keyed on the item
                    // id, the scroll runs once each time a different item becomes selected.
                    val offset = dpToPx(itemWidth.value, context) * i - screenWidth / 2
                    LaunchedEffect(item.id) { scrollState.scrollTo((dpToPx(itemWidth.value, context) / 2 + offset).toInt()) }
                }
            }
        }
    }
}

/**
 * Metric card whose value comes from any StateFlow and is shown with toString; the RowScope
 * receiver allows weight(1f), so the tiles in one row share its width equally.
 */
@Composable
fun RowScope.Tile(iconRes: Int, value: StateFlow<Any>) {
    val shape = RoundedCornerShape(16.dp)
    val current = value.collectAsState()

    // The light theme uses an 8 dp shadow and the dark theme a 1 dp white border with no shadow;
    // padding comes before shadow and background, so the 6 dp gap lies outside the drawn card.
    val modifier = if (!isSystemInDarkTheme()) {
        Modifier.weight(1f)
            .height(72.dp)
            .padding(horizontal = 6.dp)
            .shadow(8.dp, shape)
            .background(ThemeTokens.baseBackground, shape)
    } else {
        Modifier.weight(1f)
            .height(72.dp)
            .padding(horizontal = 6.dp)
            .border(1.dp, Color.White, shape)
            .shadow(0.dp, shape)
            .background(ThemeTokens.baseBackground, shape)
    }

    Box(modifier = modifier) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                imageVector = ImageVector.vectorResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                colorFilter = ColorFilter.tint(ThemeTokens.textColor)
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = current.value.toString(),
                color = ThemeTokens.textColor,
                style = AppTypography.typography.h5
            )
        }
    }
}

/**
 * Map block with a distance overlay. Content calls it only while isSummaryVisible is true, so from
 * there the map branch is taken; the location-button placeholder shows only when both isBusy and
 * isSummaryVisible are false.
 */
@Composable
fun MapSection(
    viewModel: WorkoutViewModel,
    mapView: MapView
) {
    val mapHeight = 300.dp
    val context = LocalContext.current

    val isSummaryVisible by viewModel.isSummaryVisible.collectAsState()
    val distance by viewModel.distance.collectAsState()
    val isBusy by viewModel.isBusy.collectAsState()

    val onLocationClick = {
        viewModel.resetMap()
    }

    val locationDenied = viewModel.locationDenied.collectAsState()
    // Separate from the flag in WorkoutScreen.WorkoutView, so each map host centres the camera
    // once on its own.
    val hasCenteredOnLocation = remember { mutableStateOf(false) }

    if (!isBusy && !isSummaryVisible) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(mapHeight)
                .background(color = ThemeTokens.textColor),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The placeholder offers only a location button, which calls resetMap.
            Button(onClick = onLocationClick) {
                Icon(Icons.Filled.LocationOn, contentDescription = null)
            }
        }
    } else {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(mapHeight)
                .background(color = ThemeTokens.textColor)
        ) {
            // The factory runs only when the view is first created, so the map is requested once
            // per insertion of the MapView, not on every recomposition; the activity drives the
            // MapView's lifecycle.
            AndroidView(
                MapViewFactory(mapView, locationDenied, viewModel, hasCenteredOnLocation),
                Modifier.matchParentSize()
            )

            val isFeetPreferred = (context.applicationContext as CalbevoApplication).isFeetPreferred
            // Distance is cut to whole metres before any conversion, e.g. 100.7 becomes 100 m, or
            // 100 × 3.2808399 = 328.08, cut to 328 ft.
            val meters = distance.toInt().toLong()
            // Distance is tracked in metres and shown in feet when preferred.
            val distanceText = if (isFeetPreferred) {
                "${(meters.toFloat() * 3.2808399).toLong()}ft"
            } else {
                "${meters}m"
            }

            // The distance label is drawn over the map's top-start corner, in bold 16 sp.
            Text(
                text = distanceText,
                modifier = Modifier
                    .padding(8.dp)
                    .align(Alignment.TopStart),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Start/stop training button shown below the workout content.
 */
@Composable
fun TrainingButton(viewModel: WorkoutViewModel) {
    // The click always calls toggleWorkout; only the label follows isTraining, switching between
    // the stop and start training text.
    val isTraining by viewModel.isTraining.collectAsState()

    val onClick = {
        viewModel.toggleWorkout()
    }

    Divider(color = ThemeTokens.textColor)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = ThemeTokens.cardBackground)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Button(
            onClick = onClick,
            modifier = Modifier.height(64.dp),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.primary),
        ) {
            Text(
                text = stringResource(if (isTraining) R.string.stop_training else R.string.start_training),
                modifier = Modifier.padding(horizontal = 8.dp),
                color = Color.White,
                style = AppTypography.typography.h2
            )
        }
    }
}

/**
 * Yes/No prompt asking whether to stop training, shown while exitDialogVisible is true.
 */
@Composable
fun ExitDialog(
    viewModel: WorkoutViewModel,
    onExit: () -> Unit,
) {
    val isVisible by viewModel.exitDialogVisible.collectAsState()

    if (isVisible) {
        val onDismiss = {
            viewModel.exitDialogVisible.value = false
        }
        // Both choices clear exitDialogVisible first, and only Yes then calls onExit, so the flag
        // is already false when onExit runs.
        val onConfirm = {
            viewModel.exitDialogVisible.value = false
            onExit()
        }

        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                Row(
                    modifier = Modifier.padding(end = dialogPadding, bottom = dialogPadding)
                ) {
                    // The confirm slot holds both buttons in one row, No first and then Yes;
                    // outside taps and back act like No.
                    Button(onClick = onDismiss) {
                        Text(text = stringResource(R.string.no))
                    }

                    Spacer(modifier = Modifier.width(8.dp))

                    Button(onClick = onConfirm) {
                        Text(text = stringResource(R.string.yes))
                    }
                }
            },
            text = {
                Text(text = stringResource(R.string.training_stop_question))
            },
            shape = dialogShape,
        )
    }
}

/**
 * Blocking spinner shown while isLoading is true; the empty onDismissRequest means back presses
 * and outside taps do not close it.
 */
@Composable
fun LoadingDialog(
    viewModel: WorkoutViewModel,
) {
    val isVisible by viewModel.isLoading.collectAsState()

    if (isVisible) {
        Dialog(
            onDismissRequest = {
            },
        ) {
            Box(
                modifier = Modifier
                    .size(100.dp)
                    .background(color = Color.Transparent),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

/**
 * Menu for summary mode, driven by isMenuOpen, which AppBar's overflow button sets. Every
 * WorkoutMenuOption is listed and drawn by WorkoutListItemRow, and only STOP does anything.
 */
@Composable
fun PreviewMenuOptionsDialog(viewModel: WorkoutViewModel) {
    // This is the composition's Context; FinishActivityOnTrue finishes it only if it is an
    // Activity and only when called with true.
    val activity = LocalContext.current
    MenuDialog(
        viewModel.isMenuOpen,
        WorkoutMenuOption.values().toList(),
        WorkoutListItemRow,
        {
            when (it) {
                // STOP passes a FinishActivityOnTrue to dispatch; the activity closes only if that
                // callback later receives true.
                WorkoutMenuOption.STOP -> {
                    viewModel.dispatch(FinishActivityOnTrue(activity))
                }

                else -> {
                }
            }
        },
    )
}

/**
 * Summary card with a title over a value in the secondary colour, with an optional unit placed
 * bottom-aligned beside the value.
 */
@Composable
fun RowScope.PreviewTile(
    title: String,
    value: String,
    subTitle: String? = null,
) {
    val shape = RoundedCornerShape(16.dp)

    // Same light and dark card treatment as Tile, but with 8 dp of horizontal padding instead of 6
    // dp.
    val modifier = if (!isSystemInDarkTheme()) {
        Modifier.weight(1f)
            .height(72.dp)
            .padding(horizontal = 8.dp)
            .shadow(8.dp, shape)
            .background(ThemeTokens.baseBackground, shape)
    } else {
        Modifier.weight(1f)
            .height(72.dp)
            .padding(horizontal = 8.dp)
            .border(1.dp, Color.White, shape)
            .shadow(0.dp, shape)
            .background(ThemeTokens.baseBackground, shape)
    }

    Box(modifier = modifier) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp)
        ) {
            Text(
                text = title,
                color = ThemeTokens.textColor,
                style = AppTypography.typography.h6
            )

            Row(
                verticalAlignment = Alignment.Bottom,
            ) {
                // Values of up to 6 characters use 21 sp and longer ones 18 sp, e.g. 12:05 stays
                // at 21 sp while 1234.56 drops to 18 sp.
                Text(
                    text = value,
                    color = ThemeTokens.secondaryColor,
                    style = AppTypography.typography.h2.copy(fontSize = if (value.length <= 6) 21.sp else 18.sp)
                )

                if (subTitle != null) {
                    Text(
                        text = subTitle,
                        modifier = Modifier
                            .padding(horizontal = 4.dp)
                            .padding(bottom = 3.dp),
                        color = ThemeTokens.secondaryColor,
                        style = AppTypography.typography.h6
                    )
                }
            }
        }
    }
}
