/*
 * Exercises the workout screen with real location tracking under Robolectric. Each test grants or
 * denies location, signs in a stub user and starts the tracker; teardown then stops any running
 * workout, the tracker, the mock band and the opened screens, in that order. Fixes go through the
 * shadow location manager. The tests then read the screen's view model for track, distance and
 * heart rate, and read the stub server for posted events.
 */
package com.calbevo.activities.workout

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import app.mock.DeviceMode
import com.aidmed.R
import com.calbevo.covid19.main.toRequestString
import com.calbevo.log.MapUtils
import com.calbevo.managers.AuthManager
import com.calbevo.managers.BluetoothStateManager
import com.calbevo.managers.LocationTracker
import com.calbevo.managers.WorkoutManager
import com.calbevo.models.EventsResponse
import com.calbevo.ui.Screen
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WorkoutActivityTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var email: String

    /** GPS fixes about 111 m apart, going north. */
    private fun fix(step: Int, time: Long) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 52.0 + step * 0.001
        longitude = 21.0
        accuracy = 5f
        this.time = time
    }

    /** Fixes a minute apart on the device's clock too, as the tracker's update intervals need. */
    private fun simulate(vararg fixes: Location) {
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        fixes.forEach {
            // The elapsed-realtime stamp is taken after the clock moves, so three fixes move the
            // device clock three minutes and each carries a later stamp than the one before.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
            it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            manager.simulateLocation(it)
        }
        Screen.settle()
    }

    /**
     * Sums straight-line distances between consecutive fixes; one fix or none gives 0, and fix
     * steps 0..3 give three equal legs along one meridian.
     */
    private fun path(fixes: List<Location>) = fixes.zipWithNext { a, b -> b.distanceTo(a) }.sum()

    private fun open(intent: Intent) = StubSession.open(WorkoutActivity::class.java, intent)

    @Before
    fun signInAndTrack() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        email = StubSession.signIn()
        // What CalbevoMeasurementsService.onCreate starts for workouts.
        LocationTracker.start(app)
    }

    @After
    fun stopTracking() {
        if (WorkoutManager.isRunning) WorkoutManager.stopWorkout()
        LocationTracker.stop(app)
        DeviceMode.reset()
        StubSession.closeAll()
    }

    @Test
    fun aLiveWorkoutTracksTheRouteAndHeartRateThenIsPostedOnStop() {
        // The mock band, as the mock settings dialog starts it.
        DeviceMode.startMocking(app.assets.open("ecg_sample"), false, true, false)
        val activity = open(WorkoutActivity.newIntent(app, WorkoutType.RUNNING))
        val model = activity.viewModel
        val t0 = System.currentTimeMillis()
        val before = fix(0, t0 - 60_000)
        // Feeds one fix before the start, so the tracker already holds a last position when the
        // workout begins.
        simulate(before)

        StubSession.click(activity, "Start workout")
        assertTrue(WorkoutManager.isRunning)
        assertTrue(StubSession.texts(activity).contains("Elapsed time"))
        val route = (1..3).map { fix(it, t0 + it * 60_000L) }
        simulate(*route.toTypedArray())

        // The path holds the fixes since the start; its distance starts at the tracker's last fix.
        assertEquals(route.map { it.latitude }, model.track.value.map { it.latitude })
        // Four fixes give three legs: pre-start to step 1, then 1 to 2, then 2 to 3; the 0.5 m
        // margin absorbs float rounding.
        assertEquals(path(listOf(before) + route), model.distance.value.toFloat(), 0.5f)
        // The tracker's store keeps all four fixes in the window from the pre-start fix's time to
        // the last route fix's time, whatever the workout's own start.
        assertEquals(4, MapUtils.loadLocations(t0 - 60_000, t0 + 180_000).size)
        // Heart rate comes from the mock band playing its sample, so the test settles until a
        // plausible reading arrives rather than asserting at once.
        assertTrue(StubSession.await { model.heartRate.value in 40..220 })

        StubSession.click(activity, "Stop")
        assertTrue(StubSession.texts(activity).contains(activity.getString(R.string.stop_workout_question)))
        // The second tap on the same text hits the question dialog's confirm button, because click
        // takes the last matching node and dialog nodes come last.
        StubSession.click(activity, "Stop")
        assertTrue(StubSession.await { activity.isFinishing })
        assertFalse(WorkoutManager.isRunning)
        val events = StubSession.call("GET", "userevents").getAsJsonArray("events")
        assertEquals(listOf("running"), events.map { it.asJsonObject.get("type").asString })
    }

    @Test
    fun withoutLocationPermissionTheMapIsCoveredByTheDeniedOverlay() {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val activity = open(WorkoutActivity.newIntent(app, WorkoutType.WALKING))
        val overlay = activity.getString(R.string.locationDenied)
        assertTrue(StubSession.texts(activity).contains(overlay))
        // Opening the screen without permission has already issued one request, under the request
        // code shared with the Bluetooth state manager.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(BluetoothStateManager.RC_PERMISSIONS, asked.requestCode)

        // A tap on the overlay asks again; once granted the overlay goes.
        StubSession.click(activity, overlay)
        assertNotSame(asked, shadowOf(activity).lastRequestedPermission)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(BluetoothStateManager.RC_PERMISSIONS, arrayOf(ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        Screen.settle()
        assertFalse(StubSession.texts(activity).contains(overlay))
    }

    @Test
    fun aPastTrainingShowsItsFiguresAndTheTrackRecordedInItsTime() {
        // Starts two hours back, cut to whole seconds; the training lasts 600000 ms, ten minutes,
        // which the screen shows as 10 mins.
        val start = (System.currentTimeMillis() / 1000 - 7200) * 1000
        val end = start + 600_000
        fun post(type: String, from: Long, to: Long) = StubSession.call("POST", "userevents",
            """{"type":"$type","startDate":"${Date(from).toRequestString()}","endDate":"${Date(to).toRequestString()}","description":""}""")
        // A gym session a day earlier and a short examination an hour earlier give the list a
        // second workout and a non-workout event to leave out.
        post("gym", start - 86_400_000, start - 86_000_000)
        post("covid-19-trial/short", start - 3_600_000, start - 3_000_000)
        post("running", start, end)

        // What the tracker stored: three fixes in the training, one of another user, one after it.
        val inTraining = (1..3).map { fix(it, start + it * 60_000L) }
        simulate(*inTraining.toTypedArray())
        // Swapping the saved email stores the fix at step 5 under another user, so the training's
        // track must skip it even though its time falls inside.
        AuthManager.getInstance().saveEmail("someone-else@test.example")
        simulate(fix(5, start + 300_000))
        AuthManager.getInstance().saveEmail(email)
        simulate(fix(7, end + 3_600_000))

        // As the dashboard's workout map opens it.
        val event = Gson().fromJson(StubSession.call("GET", "userevents"), EventsResponse::class.java)
            .events!!.first { it.type == "running" }
        // The event travels as its own JSON, and the type extra is the enum name that fromType
        // maps the event's type string to.
        val activity = open(Intent(app, WorkoutActivity::class.java)
            .putExtra(WorkoutActivity.PARAM_WORKOUT_TYPE, WorkoutType.fromType(event.type)!!.name)
            .putExtra(WorkoutActivity.PARAM_TRAINING, Gson().toJson(event)))
        val model = activity.viewModel
        assertTrue(StubSession.await { !model.isLoading.value && model.events.value.isNotEmpty() })

        // Past trainings: workouts only, oldest first; the opened one selected.
        assertEquals(listOf("gym", "running"), model.events.value.map { it.type })
        assertEquals(event.id, model.selectedEvent.value!!.id)
        assertEquals(inTraining.map { it.latitude }, model.track.value.map { it.latitude })
        assertEquals(path(inTraining), model.distance.value.toFloat(), 0.5f)
        assertTrue(StubSession.texts(activity).containsAll(listOf("DURATION", "10", "mins", "SPEED")))
    }
}
