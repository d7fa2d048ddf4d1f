/*
 * Exercises the dashboard end to end under Robolectric with native graphics, using
 * DashboardDriver's top-level helpers. It covers cards filled from an uploaded session, from the
 * phone's database when the server refuses, or from a mocked band; title colours; the date picker;
 * the app bar; the component editor; and the sync status bar. Each test runs on a freshly
 * registered account from logIn(). The opened controller is kept in dashboard so close() can tear
 * it down and disconnect any band afterwards. Assertions read texts of the Compose semantics nodes
 * across all windows, and until() waits for the asynchronous loads.
 */
package com.calbevo.dashboard

import android.app.Activity
import android.app.DatePickerDialog
import android.content.*
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.compose.ui.graphics.Color
import androidx.core.content.edit
import app.mock.DeviceMode
import com.aidmed.R
import com.calbevo.AppStart
import com.calbevo.activities.profile.ProfileActivity
import com.calbevo.activities.selectecggroup.SelectEcgGroupActivity
import com.calbevo.activities.workout.WorkoutActivity
import com.calbevo.activities.workout.WorkoutType
import com.calbevo.activities.workout.select.SelectWorkoutActivity
import com.calbevo.dashboard.component_list.EditComponentsActivity
import com.calbevo.dashboard.header.LoadState
import com.calbevo.dashboard.measurements.DailySummaryViewModel
import com.calbevo.managers.AuthManager
import com.calbevo.theme.ColorPalette
import com.woxthebox.draglistview.DragListView
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DashboardActivityTest {

    /**
     * Null until open() runs. close() accepts null, so a test that fails before opening still
     * cleans up.
     */
    private var dashboard: ActivityController<DashboardActivity>? = null
    private lateinit var email: String

    @Before
    fun logInFirst() {
        email = logIn()
    }

    @After
    fun closeAll() = close(dashboard)

    private fun open() = startDashboard().also { dashboard = it }.get()

    /**
     * Card titles in the default order: calories, zones, heart rate, temperature, respiration,
     * HRV. They are uppercased with the default locale so they match the text the cards show.
     */
    private val titles get() = listOf(R.string.calories, R.string.heart_rate_zones, R.string.heart_rate, R.string.temperature,
        R.string.respiration, R.string.heart_rate_variability).map { app.getString(it).uppercase(Locale.getDefault()) }

    /** The figure shown before this label, null when none is. */
    private fun figure(label: String) = texts().let { it.getOrNull(it.indexOf(label) - 1) }?.toIntOrNull()

    @Test
    fun cardsShowWhatTheServerComputedFromTheUploadedSession() {
        uploadSession(email)
        val activity = open()
        // 100/140 is the lowest and highest of the session's pulses 100, 120 and 140, so seeing it
        // means the server's data has reached the card.
        until("the heart rate card") { shows("100/140") }
        // Keytel calories; 200 s in each of the zones 50-60, 60-70, 70-80 % of 190 bpm; the averages.
        for (figure in listOf("96", "120", "avg.", "34", "°C", "15", "45")) assertTrue(figure, shows(figure))
        // 200 s in each of three zones shows as "3 m" on three entries.
        assertEquals(3, texts().count { it == "3 m" })
        assertFalse(shows(app.getString(R.string.no_data)))

        // A separate view model for today reads the same data. Its state becoming DataLoaded is
        // the point at which its values are set.
        val summary = DailySummaryViewModel().apply { setDay(Date()); refreshData() }
        until("the daily summary") { summary.state.value == LoadState.DataLoaded }
        // The averages are (100+120+140)/3 = 120 for pulse, (33.5+34.5)/2 = 34 for temperature and
        // (14+16)/2 = 15 for respiration.
        assertEquals(listOf(120, 34f, 15), listOf(summary.heartRate.value, summary.temperature.value, summary.respirationRate.value))

        // The heart rate card opens the day's ECG recordings.
        tap(titles[2])
        val ecg = shadowOf(activity).nextStartedActivity
        assertEquals(SelectEcgGroupActivity::class.java.name, ecg.component!!.className)
        // The from and to extras are compared as strings, so from must sort before to.
        assertTrue(ecg.getStringExtra("arg_from")!! < ecg.getStringExtra("arg_to")!!)
    }

    @Test
    fun withoutTheServerCardsFallBackToThePhoneOrOfferARetry() {
        // The valid token is kept for restoring later, because the expired one makes the server
        // calls fail.
        val token = AuthManager.getInstance().keyToken
        AuthManager.getInstance().saveToken("expired")
        // The session is only stored on the phone and is not synchronized here, so local values
        // are all the cards can show.
        saveSession(email)
        open()
        until("the heart rate from the phone") { shows("100/140") }
        for (figure in listOf("120", "34", "15", "45")) assertTrue(figure, shows(figure))
        // Calories and zones come only from the server.
        val retry = app.getString(R.string.button_connect)
        // Exactly two cards, calories and zones, have no phone fallback and show the connect
        // button instead.
        assertEquals(2, texts().count { it == retry })
        AuthManager.getInstance().saveToken(token)
        tap(retry)
        // With the token restored, tap() retries the topmost matching button, and exactly one card
        // loads, leaving one button.
        until("one card retried") { texts().count { it == retry } == 1 }
    }

    @Test
    fun cardsShowTheBandsLiveValuesWhileItIsConnected() {
        // Setting this preference to true makes the temperature card label its value in °F.
        app.preferences!!.edit { putBoolean(app.getString(R.string.temperature_unit_key), true) }
        open()
        // Streams the ecg_sample asset through the mocked device. The three flags are passed as
        // they stand.
        DeviceMode.startMocking(app.assets.open("ecg_sample"), false, true, false)
        // The wait rejects 32 °F and 0 breaths per minute, which are not yet accepted as the
        // band's values.
        until("the band's values") { figure("curr.") != null && figure("°F") != 32 && figure("breaths per minute") != 0 }
        assertTrue(shows("100%"))
        assertTrue(figure("curr.")!! in 60..80)
        assertTrue(figure("°F")!! in 92..94)
        assertTrue(figure("breaths per minute")!! in 10..25)
        assertTrue(figure("hrv")!! in 750..1000)

        // The band gone, the cards show the day as the server has it (nothing); so does the battery.
        DeviceMode.reset()
        // Live-only labels must disappear once the mock is reset.
        until("the cards without the band") { !shows("curr.") && !shows("°F") }
        assertFalse(shows("100%"))
        assertTrue(shows(app.getString(R.string.no_data)))
    }

    /** The inverted card (heart rate zones) has its title light on dark, the other cards dark on light. */
    @Test
    fun theInvertedCardIsLightOnDark() {
        open()
        // Each pair is the title's text colour and the pixel 8 px past the title's right edge.
        assertEquals(Color.White to ColorPalette.tealColor, textAndBackground(titles[1]))
        assertEquals(Color.Black to Color.White, textAndBackground(titles[0]))
    }

    @Test
    fun aPickedDayWithoutDataShowsNoData() {
        uploadSession(email)
        open()
        until("today's data") { shows("100/140") }
        tap(app.getString(R.string.today))
        // A day three days back lies within the picker's range, whose maximum must be no earlier
        // than a minute ago. No session is stored for that day.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -3) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            assertTrue(datePicker.maxDate >= System.currentTimeMillis() - 60_000)
            updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        val label = SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(day.time)
        // The header shows the picked day as dd-MM-yyyy, and five cards must show the no-data text
        // for it.
        until("the picked day") { shows(label) && texts().count { it == app.getString(R.string.no_data) } == 5 }
        assertFalse(shows("100/140"))
    }

    @Test
    fun appBarOpensProfileAndWorkouts() {
        val activity = open()
        click(icons()[0])
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        click(icons()[1])
        // The workout list is started for a result. Returning RESULT_OK with the last WorkoutType
        // makes the dashboard start the workout screen with that type.
        val select = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectWorkoutActivity::class.java.name, select.intent.component!!.className)
        // The workout list answers with the chosen type: the workout screen opens with it.
        val type = WorkoutType.values().last().name
        shadowOf(activity).receiveResult(select.intent, Activity.RESULT_OK, Intent().putExtra("PARAM_WORKOUT_TYPE", type))
        val workout = shadowOf(activity).nextStartedActivity
        assertEquals(WorkoutActivity::class.java.name, workout.component!!.className)
        assertEquals(type, workout.getStringExtra("PARAM_WORKOUT_TYPE"))
    }

    @Test
    fun componentEditorOrderAndVisibilityPersist() {
        // Clearing the saved component preferences first makes the editor start from the default
        // order.
        resetComponents()
        val activity = open()
        until("the cards") { titles.all(::shows) }
        click(icons()[3])
        // The editor is built from the intent the dashboard queued, and the dashboard is paused as
        // it would be behind it.
        val editor = Robolectric.buildActivity(EditComponentsActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        dashboard!!.pause()
        AppStart.settle()
        val list = dragList(editor.get().window.decorView)!!
        // Calories hidden, then heart rate dragged from the third row to the top.
        list.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.component_checkbox)!!.performClick()
        // The drag listener is a private field reached by reflection. Calling onItemDragEnded(2,
        // 0) acts as if heart rate were dragged from row 2 to the top.
        val listener = DragListView::class.java.getDeclaredField("mDragListListener").apply { isAccessible = true }
        (listener.get(list) as DragListView.DragListListener).onItemDragEnded(2, 0)
        // The editor is torn down fully before the dashboard resumes, as when the user leaves it.
        editor.pause().stop().destroy()

        dashboard!!.resume()
        // Heart rate moves first, calories are gone, and the rest keep their order.
        val order = listOf(titles[2], titles[1], titles[3], titles[4], titles[5])
        until("the new order") { texts().filter { it in titles } == order }
        // Clearing again leaves the default component list for later tests.
        resetComponents()
    }

    /** The default component list, before and after the editor's test. */
    private fun resetComponents() = app.getSharedPreferences("com.calbevo.calbevo.component_preferences", 0).edit().clear().commit()

    @Test
    fun syncStatusBarShowsARefusedUpload() {
        open()
        AuthManager.getInstance().saveToken("expired")
        // Three ten-minute sessions start at minutes 1, 20 and 40, so none overlap. With the
        // expired token their upload is refused.
        for (minute in listOf(1, 20, 40)) saveSession(email, minute)
        synchronize()
        until("the sync error") { shows("Błąd synchronizacji z serwerem") }
    }

    /**
     * Depth-first search from the editor's decor view for the first DragListView, or null when
     * there is none.
     */
    private fun dragList(view: View): DragListView? = view as? DragListView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { dragList(g.getChildAt(it)) } }
}
