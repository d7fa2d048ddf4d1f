/*
 * Checks the workout-type picker, both as the dashboard uses it and on its own. The pick helper
 * taps the control after the dashboard's today header and captures the result request. It then
 * opens the picker with that intent, picks a type or backs out, and feeds the picker's result back
 * to the dashboard; the dashboard's next started activity shows what it did with it.
 */
package com.calbevo.activities.workout.select

import android.app.Activity
import com.aidmed.R
import com.calbevo.activities.workout.StubSession
import com.calbevo.activities.workout.WorkoutActivity
import com.calbevo.dashboard.DashboardActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectWorkoutActivityTest {
    @After
    fun close() = StubSession.closeAll()

    /** Opens the picker as the dashboard's + does, picks the text, and hands the result back. */
    private fun pick(dashboard: DashboardActivity, text: String?): Activity {
        // clickNext taps the first clickable node after the text, which here is the control that
        // asks for a workout type.
        StubSession.clickNext(dashboard, dashboard.getString(R.string.today))
        val request = shadowOf(dashboard).nextStartedActivityForResult
        assertEquals(3257, request.requestCode)
        // Cleared so that any next started activity read later is one the result itself caused.
        shadowOf(dashboard).clearNextStartedActivities()
        val picker = StubSession.open(SelectWorkoutActivity::class.java, request.intent)
        if (text != null) StubSession.click(picker, text) else picker.finish()
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker)
        shadowOf(dashboard).receiveResult(request.intent, result.resultCode, result.resultIntent)
        return picker
    }

    @Test
    fun aPickedTypeOpensTheWorkoutFromTheDashboard() {
        StubSession.signIn()
        val dashboard = StubSession.open(DashboardActivity::class.java)
        shadowOf(dashboard).clearNextStartedActivities()

        assertEquals(Activity.RESULT_OK, shadowOf(pick(dashboard, "Cycling")).resultCode)
        val workout = shadowOf(dashboard).nextStartedActivity
        assertEquals(WorkoutActivity::class.java.name, workout.component!!.className)
        assertEquals("CYCLING", workout.getStringExtra(WorkoutActivity.PARAM_WORKOUT_TYPE))

        // Leaving the picker without a choice keeps the dashboard as it is.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(dashboard, null)).resultCode)
        // A cancelled result starts nothing, so the queue cleared in pick stays empty.
        assertEquals(null, shadowOf(dashboard).nextStartedActivity)
    }

    @Test
    fun recentTypesComeFirstMostRecentFirstThenAllTypes() {
        val picker = { StubSession.open(SelectWorkoutActivity::class.java) }
        val all = listOf("Running", "Walking", "Cycling", "Gym", "Yoga")

        val first = picker()
        // No recent type yet: no "Recent" header, just all the types.
        assertFalse(StubSession.texts(first).contains("Recent"))
        assertEquals(listOf("Workouts") + all, StubSession.texts(first).dropWhile { it != "Workouts" })

        // Picks Yoga, Gym, Yoga, Running, so the recent list goes [Yoga], [Gym, Yoga], [Yoga,
        // Gym], [Running, Yoga, Gym].
        for (type in listOf("Yoga", "Gym", "Yoga", "Running")) StubSession.click(picker(), type)
        val texts = StubSession.texts(picker())
        // The recent section is the run of texts between the Recent and Workouts headers.
        val recent = texts.dropWhile { it != "Recent" }.drop(1).takeWhile { it != "Workouts" }
        // A type picked again moves to the front instead of showing twice.
        assertEquals(listOf("Running", "Yoga", "Gym"), recent)
        assertEquals(listOf("Workouts") + all, texts.dropWhile { it != "Workouts" })
    }
}
