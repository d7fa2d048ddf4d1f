/*
 * Tracks one workout at a time: it accumulates distance between consecutive location fixes and
 * counts elapsed seconds in a coroutine, and it pushes both to registered listeners. startWorkout
 * resets the state, raises location accuracy and restarts the counter. stopWorkout lowers
 * accuracy, posts a user event spanning from the start time to now, stops the counter and sends
 * onStopped. Listener access is synchronized because ticks come from a GlobalScope coroutine on
 * the default dispatcher, while location updates come from LocationTracker's thread.
 */
package com.calbevo.managers

import com.calbevo.covid19.main.toRequestString
import android.location.Location
import android.util.Log
import com.calbevo.activities.workout.WorkoutType
import com.calbevo.log.AppLogger
import com.calbevo.models.UserEvents
import com.calbevo.upload.ApiClientProvider
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object WorkoutManager : LocationTracker.LocationCallback {
    private const val TAG = "WorkoutManager"
    /**
     * Null before the first workout and 0L after a stop; stopWorkout skips the upload in both
     * cases.
     */
    private var startTime: Long? = null
    var workoutType: WorkoutType? = null
        private set
    private var elapsedSeconds = 0

    var isRunning = false
        private set
    private var distance = 0f
    private var lastLocation: Location? = null

    private val locations = ArrayList<Location>()

    private var counterJob: Job? = null
    private val listeners = ArrayList<WorkoutCallback>()

    /**
     * Registers as soon as the object is first accessed, so fixes arrive even before a workout
     * starts.
     */
    init {
        LocationTracker.addCallback(this)
    }

    private fun stopCounter() {
        Log.d(TAG, "stopCounter() called")

        // Clearing the flag ends the tick loop, and cancel also interrupts a pending delay.
        isRunning = false
        counterJob?.cancel()
    }

    /**
     * While a workout is running, each fix adds its distance from the previous fix; the first fix
     * only records a position if lastLocation is null. While stopped, listeners just receive the
     * last totals again.
     */
    override fun onLocationReceived(location: Location) {
        AppLogger.log("###### onLocationUpdate")

        if (isRunning) {
            locations.add(location)

            lastLocation?.let {
                distance += location.distanceTo(it)
                notifyLocationUpdate(distance, locations)
            }

            lastLocation = location
        } else {
            notifyLocationUpdate(distance, locations)
        }
    }

    fun notifyLocationUpdate(distance: Float, locationList: List<Location>) {
        synchronized(listeners) {
            listeners.forEach { callback: WorkoutCallback ->
                callback.onDistanceChanged(distance, locationList)
            }
        }
    }

    fun notifyTick(seconds: Int) {
        synchronized(listeners) {
            listeners.forEach { callback: WorkoutCallback ->
                callback.onTick(seconds)
            }
        }
    }

    /**
     * Returns the same list that onLocationReceived appends to, not a snapshot.
     */
    fun getLocations(): ArrayList<Location> {
        return locations
    }

    fun getDistance(): Float {
        return distance
    }

    fun getElapsedTime(): Int {
        return elapsedSeconds
    }

    fun addListener(callback: WorkoutManager.WorkoutCallback) {
        synchronized(listeners) {
            listeners.add(callback)
        }
    }

    fun startWorkout(
        startTime: Long,
        workoutType: WorkoutType,
        callback: WorkoutManager.WorkoutCallback
    ) {
        AppLogger.log("startWorkout() called with: startTime = $startTime, callback = $callback")

        // The service drops this callback when it stops; a new workout registers it again.
        LocationTracker.addCallback(this)
        LocationTracker.requestLocationUpdates(LocationTracker.LocationMode.HIGH_ACCURACY)

        this.startTime = startTime
        this.workoutType = workoutType
        this.elapsedSeconds = 0

        // Stopping first cancels any earlier loop, so two coroutines never both increment
        // elapsedSeconds.
        stopCounter()
        startCounter()

        // Seeding with the tracker's last fix lets the first new fix add distance at once.
        this.lastLocation = LocationTracker.lastLocation
        this.locations.clear()
        this.distance = 0f

        // Makes listeners reset their display to zero distance and an empty route.
        notifyLocationUpdate(0f, emptyList())
    }

    private fun startCounter() {
        Log.d(TAG, "startCounter() called")

        isRunning = true

        // Ticks 0 immediately, then once per second, so after about three seconds listeners have
        // seen 0, 1, 2 and 3.
        counterJob = GlobalScope.launch {
            notifyTick(0)

            while (isRunning) {
                delay(1000)
                elapsedSeconds++

                notifyTick(elapsedSeconds)
            }
        }
    }

    fun stopWorkout(onComplete: ((Boolean) -> Unit)? = null) {
        AppLogger.log("stopWorkout() called")

        // Runs even if no workout was started; type, distance and locations are kept, so the
        // getters still report the last workout.
        LocationTracker.requestLocationUpdates(LocationTracker.LocationMode.LOW_POWER)

        startTime?.let { startTime ->
            val endTime = System.currentTimeMillis()

            // onComplete is called only when the upload is queued; with no apiKey or no start time
            // it never runs.
            workoutType?.apiKey?.let { apiKey ->
                if (startTime != 0L && endTime != 0L) {
                    ApiClientProvider.api.postUserEvent(
                        UserEvents(
                            startDate = Date(startTime).toRequestString(),
                            endDate = Date(endTime).toRequestString(),
                            type = apiKey,
                            description = ""
                        )
                    ).enqueue(StopWorkoutCallback(onComplete))
                }
            }
        }

        // Marks the workout as ended, so a repeated stopWorkout posts nothing.
        startTime = 0L

        stopCounter()

        synchronized(listeners) {
            listeners.forEach { it.onStopped() }
        }
    }

    fun getStartTime(): Long? {
        return startTime
    }

    fun removeListener(callback: WorkoutCallback) {
        synchronized(listeners) {
            listeners.remove(callback)
        }
    }

    /**
     * Callbacks run on the calling thread, which is a background coroutine for onTick.
     */
    interface WorkoutCallback {
        fun onTick(seconds: Int)

        fun onDistanceChanged(distance: Float, locationList: List<Location>)

        fun onStopped()
    }
}
