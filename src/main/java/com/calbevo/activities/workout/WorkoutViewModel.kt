/*
 * Drives the workout screen in one of two modes, which init picks once. In live mode the object
 * registers as WorkoutManager's callback and as CalbevoManager's heart-rate and wear-state
 * listener, and its onTick, onDistanceChanged and onStopped overrides turn the figures into
 * display strings. In summary mode selectEvent computes the same figures once from a stored
 * training and its saved locations. Both modes feed the track flow, which showTrack draws once a
 * map is attached, whichever of the two comes first. Stopping always goes through dispatch, and
 * onCleared undoes the live registrations.
 */
package com.calbevo.activities.workout

import android.location.Location
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calbevo.dashboard.measurements.DailySummaryViewModel
import com.calbevo.listeners.device.IntSamplesListener
import com.calbevo.listeners.device.WearChangeListener
import com.calbevo.log.ComponentDateRange
import com.calbevo.log.MapUtils
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.LocationTracker
import com.calbevo.managers.WorkoutManager
import com.calbevo.models.EventItem
import com.calbevo.sdk.communication.WearState
import com.calbevo.upload.ApiClientProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * State of the workout screen. Live (no training given): wraps WorkoutManager (start, ticks,
 * distance and track from LocationTracker's fixes, stop and post) and the band's heart rate and
 * wear state. Summary (a past training given): the user's workouts from the server, the selected
 * one's figures and its GPS track from the LOCATIONS table.
 */
class WorkoutViewModel : ViewModel(), WorkoutManager.WorkoutCallback, IntSamplesListener, WearChangeListener {

    /**
     * RUNNING is only the value held until init or selectEvent sets the real type.
     */
    val workoutType = MutableStateFlow(WorkoutType.RUNNING)
    val isSummaryVisible = MutableStateFlow(false)
    val isMapVisible = MutableStateFlow(false)
    /**
     * Seeded from WorkoutManager so that a screen reopened mid-workout starts in the running
     * state. workoutStarted and isTraining refer to this same flow object, so the three always
     * agree.
     */
    val isRunning = MutableStateFlow(WorkoutManager.isRunning)
    val workoutStarted = isRunning
    /**
     * Only startWorkout writes this in this class, and only ever to true.
     */
    val stopPressed = MutableStateFlow(WorkoutManager.isRunning)
    val isTraining = isRunning
    val isBusy = MutableStateFlow(false)
    val isLoading = MutableStateFlow(false)

    /** True while the stopped workout is being posted: the stop button is off and "saving" shows. */
    val disableButton = MutableStateFlow(false)
    val locationDenied = MutableStateFlow(false)

    /** Becomes true when the screen should close (the workout was stopped and posted). */
    val finished = MutableStateFlow(false)
    val showStopDialog = mutableStateOf(false)
    val isMenuOpen = MutableStateFlow(false)
    val exitDialogVisible = MutableStateFlow(false)

    /**
     * Starts as "00:00". scheduledTime is the same flow under another name.
     */
    val timeText = MutableStateFlow(formatElapsed(0))
    val scheduledTime = timeText
    val startTime = MutableStateFlow("--:--")
    val pace = MutableStateFlow("--")
    /**
     * Seeded with CalbevoManager's current reading so that a value shows before the first
     * onHeartRate arrives.
     */
    val heartRate = MutableStateFlow(CalbevoManager.getInstance().heartRate)
    /**
     * An Int is stored here by onTick and by selectEvent.
     */
    val calories = MutableStateFlow<Number>(0)
    val duration = MutableStateFlow(0L)

    /** Metres per second. */
    val speed = MutableStateFlow(0.0)

    /** Metres. */
    val distance = MutableStateFlow<Number>(0f)
    val wearState = MutableStateFlow(CalbevoManager.getInstance().wearState)
    val dateRange = MutableStateFlow<ComponentDateRange?>(null)
    val componentEditor = DailySummaryViewModel()

    val events = MutableStateFlow<List<EventItem>>(emptyList())
    /**
     * Compose state rather than a flow, so composables read it directly.
     */
    val selectedEvent = mutableStateOf<EventItem?>(null)

    /** The points drawn on the map: the running workout's path or the selected training's track. */
    val track = MutableStateFlow<List<Location>>(emptyList())

    /** Set by the activity: asks for the location permission again. */
    var onLocationRequest: (() -> Unit)? = null

    /**
     * Kept only until onCleared, so the view model does not hold the map after the screen is gone.
     */
    private var map: GoogleMap? = null
    /**
     * True only in live mode. onCleared removes the three listeners only when this is set.
     */
    private var live = false
    /**
     * Makes init run once per view model, so a recomposed or recreated screen does not register
     * the listeners twice or start the requests again.
     */
    private var initialized = false
    /**
     * A 24-hour clock in the device's locale, for example "07:45".
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Chooses the mode. A non-null training opens the summary of that training; null opens the
     * live screen.
     */
    fun init(type: WorkoutType, training: EventItem?) {
        if (initialized) return
        initialized = true
        workoutType.value = type
        isMapVisible.value = type.isMapShown
        isSummaryVisible.value = training != null

        if (training != null) {
            // selectEvent runs first, so the chosen training's figures and track show before any
            // server reply arrives.
            selectEvent(training)
            isLoading.value = true
            // isLoading is set here, and nothing in this class clears it. Two separate
            // getUserEvents requests are enqueued, each handled by its own callback class; the
            // second one is also given the training's start date.
            ApiClientProvider.api.getUserEvents().enqueue(EventsCallback(this))
            ApiClientProvider.api.getUserEvents().enqueue(EventsResponseCallback(this, training.startDate))
        } else {
            live = true
            // Registrations made here are removed in onCleared, which is guarded by live.
            WorkoutManager.addListener(this)
            CalbevoManager.getInstance().addHeartRateListener(this)
            CalbevoManager.getInstance().addWearStateListener(this)

            val start = WorkoutManager.getStartTime()
            // Both checks must hold: a running workout with no recorded start time is treated as
            // not running.
            if (WorkoutManager.isRunning && start != null) {
                // Reopened while the workout runs: show it as it stands.
                startTime.value = timeFormat.format(Date(start))
                // Replays the elapsed time, distance and path through the same callbacks the
                // manager uses, so the screen matches the workout that is already running.
                onTick(WorkoutManager.getElapsedTime())
                onDistanceChanged(WorkoutManager.getDistance(), WorkoutManager.getLocations())
                // The range runs from the workout's start to the present moment.
                dateRange.value = ComponentDateRange(Date(start), Date(), false, true)
            } else {
                dateRange.value = ComponentDateRange(Date(), Date(), false, true)
            }
        }
    }

    /**
     * The same timestamp goes to the manager and to the start label, so the two never differ by
     * even a minute.
     */
    fun startWorkout() {
        val now = System.currentTimeMillis()
        WorkoutManager.startWorkout(now, workoutType.value, this)
        isRunning.value = true
        stopPressed.value = true
        startTime.value = timeFormat.format(Date(now))
        // The start and end are both the present moment, so the range begins empty.
        dateRange.value = ComponentDateRange(Date(now), Date(now), false, true)
    }

    /** Stops after the user confirmed: posts the workout, then closes the screen. */
    fun stopWorkout() {
        // The dialog closes before the stop begins, so it cannot be confirmed a second time while
        // posting.
        showStopDialog.value = false
        stopWorkout { finished.value = true }
    }

    /**
     * The posted flag is discarded: onDone runs whether or not the post succeeded.
     */
    fun stopWorkout(onDone: () -> Unit) {
        dispatch { onDone() }
    }

    /** Stops a running workout and hands the post's outcome to onComplete; true when none runs. */
    fun dispatch(onComplete: (Boolean) -> Unit) {
        // disableButton stays true from here until the manager reports back, and it is cleared
        // before onComplete runs, so the caller sees the button enabled again.
        if (WorkoutManager.isRunning) {
            disableButton.value = true
            WorkoutManager.stopWorkout { posted ->
                disableButton.value = false
                onComplete(posted)
            }
        } else {
            // With nothing running, the callback runs at once with true, so the screen can close
            // without posting.
            onComplete(true)
        }
    }

    /**
     * A running workout needs confirmation to stop; a stopped one starts at once.
     */
    fun toggleWorkout() {
        if (isRunning.value) showStopDialog.value = true else startWorkout()
    }

    /**
     * Back never leaves directly: a running workout asks about stopping, otherwise the exit dialog
     * opens.
     */
    fun onBackPressed() {
        if (isRunning.value) showStopDialog.value = true else exitDialogVisible.value = true
    }

    fun handleLocationDenied() {
        onLocationRequest?.invoke()
    }

    /**
     * Moves the camera to the last fix at zoom 16. Nothing moves if there is no fix yet or no map
     * attached; isBusy is set either way.
     */
    fun resetMap() {
        isBusy.value = true
        LocationTracker.lastLocation?.let {
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), 16F))
        }
    }

    /**
     * Draws whatever track is already loaded, because selectEvent or onDistanceChanged may have
     * run before the map was ready.
     */
    fun attachMap(map: GoogleMap) {
        this.map = map
        showTrack()
    }

    /**
     * The event's own type wins. An unknown or non-workout type keeps the current workoutType.
     */
    fun selectEvent(item: EventItem) {
        selectedEvent.value = item
        val type = WorkoutType.fromType(item.type) ?: workoutType.value
        workoutType.value = type
        isMapVisible.value = type.isMapShown

        val seconds = item.durationInSeconds
        // Locations between the event's start and end, in milliseconds, are loaded only for kinds
        // that show a map. Others get an empty list, so their distance and speed are 0.
        val locations = if (type.isMapShown) MapUtils.loadLocations(item.startDate.time, item.endDate.time) else emptyList()
        val meters = pathLength(locations)
        startTime.value = timeFormat.format(item.startDate)
        duration.value = seconds
        distance.value = meters
        // Average speed over the whole duration: 1800 m in 600 s gives 3.0 m/s, and a zero
        // duration gives 0.0 instead of dividing by zero.
        speed.value = if (seconds > 0) meters / seconds.toDouble() else 0.0
        // The same estimate as the dashboard's workout cards: 9.81 kcal a minute.
        calories.value = (seconds / 60f * 9.81).toInt()
        // The flags passed here are the reverse of the live screen's false, true.
        dateRange.value = ComponentDateRange(item.startDate, item.endDate, true, false)
        track.value = locations
        showTrack()
    }

    /**
     * The same as selectEvent, under a second name.
     */
    fun showEvent(event: EventItem) = selectEvent(event)

    /**
     * At 1500 s, the time shows "25:00" and calories are 1500 / 60 × 9.81 = 245.25, truncated to
     * 245. Pace is recomputed because it depends on the duration.
     */
    override fun onTick(seconds: Int) {
        timeText.value = formatElapsed(seconds)
        duration.value = seconds.toLong()
        calories.value = (seconds / 60f * 9.81).toInt()
        updatePace()
    }

    /**
     * Pace is recomputed here as well, since it depends on the distance too.
     */
    override fun onDistanceChanged(distance: Float, locationList: List<Location>) {
        this.distance.value = distance
        // toList() gives the flow its own copy, so later changes to the manager's list do not
        // alter what is shown.
        track.value = locationList.toList()
        updatePace()
        // Launched on the main dispatcher, so the map is drawn on the main thread whichever thread
        // delivered the distance.
        viewModelScope.launch(Dispatchers.Main) { showTrack() }
    }

    /**
     * Only the running flag changes; the last time, distance and track stay on screen.
     */
    override fun onStopped() {
        isRunning.value = false
    }

    override fun onHeartRate(samples: IntArray, heartRate: Int) {
        this.heartRate.value = heartRate
    }

    override fun onWearState(wearState: WearState) {
        this.wearState.value = wearState
    }

    /**
     * Listeners are removed only if init registered them in live mode; a summary screen registered
     * none.
     */
    override fun onCleared() {
        if (live) {
            WorkoutManager.removeListener(this)
            CalbevoManager.getInstance().removeHeartRateListener(this)
            CalbevoManager.getInstance().removeWearStateListener(this)
        }
        map = null
    }

    /**
     * Draws nothing without a map or with an empty track, so the map keeps what it last showed.
     */
    private fun showTrack() {
        val map = map ?: return
        if (track.value.isNotEmpty()) MapUtils.showTrack(map, track.value, false, true)
    }

    /** Minutes per kilometre, "m:ss". */
    private fun updatePace() {
        val meters = distance.value.toFloat()
        val seconds = duration.value
        pace.value = if (meters < 1f || seconds <= 0) "--" else {
            val secondsPerKm = (seconds * 1000 / meters).toLong()
            "${secondsPerKm / 60}:${(secondsPerKm % 60).toString().padStart(2, '0')}"
        }
    }

    /**
     * Adds the straight-line distances between consecutive fixes. Zero or one fix gives 0.
     */
    private fun pathLength(locations: List<Location>): Float {
        var meters = 0f
        for (i in 1 until locations.size) meters += locations[i].distanceTo(locations[i - 1])
        return meters
    }

    /**
     * The hour part appears only from one hour up: 65 s gives "01:05", while 3725 s gives h=1,
     * m=2, s=5 and so "1:02:05".
     */
    private fun formatElapsed(seconds: Int): String {
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        return if (h > 0) "$h:${m.toString().padStart(2, '0')}:${s.toString().padStart(2, '0')}"
        else "${m.toString().padStart(2, '0')}:${s.toString().padStart(2, '0')}"
    }
}
