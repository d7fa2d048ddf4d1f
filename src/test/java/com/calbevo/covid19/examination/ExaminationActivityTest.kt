/*
 * Runs the examination screen end to end under Robolectric, with the shadow phone ready and the
 * user logged in before each test and everything torn down after. Most tests start the mock band,
 * open the screen with the short examination type, wait for the readiness message and tap start.
 * They then watch the screen's texts, its view model state and the stub's events while changing
 * devices, lifecycle, permissions or the token. open sets the controller field, and the lifecycle
 * test drives that controller.
 */
package com.calbevo.covid19.examination

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import app.mock.DeviceMode
import app.mock.FakeCalbevo
import com.aidmed.R
import com.calbevo.AppStart
import com.calbevo.activities.app_update.AvailableAppVersion
import com.calbevo.covid19.Ui
import com.calbevo.covid19.instruction.InstructionActivity
import com.calbevo.covid19.questionnaire.QuestionnaireActivity
import com.calbevo.managers.AuthManager
import com.calbevo.managers.BluetoothStateManager
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.FeatureStateManager
import com.calbevo.managers.SynchronizationState
import com.calbevo.services.measurements.CalbevoMeasurementsService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ExaminationActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The readiness message shown once every device is ready; started waits for it before tapping
     * start.
     */
    private val ready = "Wszystko gra. Możesz rozpocząć badanie."

    @Before
    fun loggedIn() {
        Ui.phoneReady()
        Ui.loginWithCode()
    }

    /**
     * Set only by the test that runs the measurements service; JUnit makes a new instance per
     * test, so this field is null in the others and reset skips it.
     */
    private var service: org.robolectric.android.controller.ServiceController<CalbevoMeasurementsService>? = null
    private lateinit var controller: ActivityController<ExaminationActivity>

    @After
    fun reset() {
        // Destroys the service before the shared reset, which stops the mock band and clears the
        // examination.
        service?.destroy()
        Ui.reset()
    }

    private fun open(): ExaminationActivity {
        val intent = Intent(app, ExaminationActivity::class.java)
            .putExtra(ExaminationActivity.ARG_EXAMINATION_TYPE, "Short")
            .putExtra(ExaminationActivity.PARAM_AVAILABLE_VERSION, AvailableAppVersion("", null))
        controller = Robolectric.buildActivity(ExaminationActivity::class.java, intent).setup()
        // Settles after setup so the first composition and its state loads finish before the test
        // reads the screen.
        return controller.get().also { AppStart.settle() }
    }

    /** Opens with the mock band and all devices ready, and starts the examination: the timer counts. */
    private fun started(): ExaminationActivity {
        Ui.mockBand()
        val screen = open()
        Ui.until("all ready") { Ui.shows(screen, ready) }
        Ui.click(screen, "Rozpocznij badanie")
        // shows matches substrings, so any reading beginning 14:5 satisfies this wait.
        Ui.until("timer") { Ui.shows(screen, "14:5") }
        return screen
    }

    private fun events() = Ui.examinations().size

    /** Live values, the timer and the service notification while running; stopping asks for the questionnaire. */
    @Test
    fun shortExaminationRunsWithTheMockBand() {
        // Created and started by hand so its notification exists; Robolectric does not run
        // services on its own.
        service = Robolectric.buildService(CalbevoMeasurementsService::class.java).create().startCommand(0, 1)
        val screen = started()
        assertTrue(Ui.shows(screen, "Avoid to use mock and real device same time!"))
        // Waits for a heart-rate text whose leading digit is nonzero, so a reading of zero does
        // not count.
        Ui.until("live heart rate") { Ui.texts(screen).any { Regex("[1-9]\\d* uderzeń serca").containsMatchIn(it) } }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(notifications.any { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "Badanie w trakcie" })
        Ui.click(screen, "Zakończ")
        Ui.until("questionnaire prompt") { Ui.shows(screen, "Badanie zakończono poprawnie") }
        Ui.click(screen, "Wypełnij")
        // Tapping fill-in starts the questionnaire, with the short examination's user events in
        // its extras.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(QuestionnaireActivity::class.java.name, next.component?.className)
        assertTrue(next.getStringExtra("PARAM_COVID_19_USER_EVENTS")!!.contains("covid-19-trial/short"))
    }

    /** The harmless mistake: start pressed while the pulse oximeter is missing; the readiness messages keep their order. */
    @Test
    fun cannotStartWhileADeviceIsNotReady() {
        // Mocks the band without its pulse oximeter, so one device stays not ready.
        Ui.mockBand(pulsox = false)
        val screen = open()
        Ui.until("not ready") { Ui.shows(screen, "Połącz i nałóż wszystkie urządzenia") }
        Ui.click(screen, "Rozpocznij badanie")
        assertEquals(ExaminationState.CannotStart, screen.viewModel.state.value.examinationState)

        // A battery level of 15 from the fake device brings up the low-battery message.
        CalbevoManager.getInstance().didReceiveBatteryLevel(FakeCalbevo, 15)
        Ui.until("band battery") { Ui.shows(screen, "Niski poziom baterii Aidmeda") }
        // Calls the view model's sync callback directly to make the server message appear.
        screen.viewModel.onSyncStateChanged(SynchronizationState.Synced, true, false)
        Ui.until("server") { Ui.shows(screen, "Brak połączenia z serwerem.") }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        // Re-reads the Bluetooth state by hand after the shadow adapter is switched off.
        BluetoothStateManager.refreshState(screen)
        Ui.until("bluetooth") { Ui.shows(screen, "Bluetooth jest wyłączony") }
    }

    @Test
    fun lostPulseOximeterStopsTheExamination() {
        val screen = started()
        DeviceMode.setPulsoxMocked(false)
        Ui.until("lost dialog") { Ui.shows(screen, "Nałóż pulsoksymetr i rozpocznij badanie ponownie") }
        assertEquals(ExaminationState.CannotStart, screen.viewModel.state.value.examinationState)
        Ui.click(screen, "Rozumiem")
        assertFalse(Ui.shows(screen, "Nałóż pulsoksymetr i rozpocznij"))
    }

    /** The screen going off and on again leaves a running examination and the oximeter's connection alone. */
    @Test
    fun startedExaminationSurvivesTheScreenGoingOffAndOn() {
        val screen = started()
        FeatureStateManager.getInstance().setEnabled(true) // the oximeter's live connection, which a new scan would drop
        // Pause, stop, restart, start and resume is the order of calls the system makes when the
        // screen goes off and comes back.
        controller.pause().stop().restart().start().resume()
        AppStart.settle()
        assertEquals(ExaminationState.Started, screen.viewModel.state.value.examinationState)
        assertFalse(Ui.shows(screen, "Nałóż pulsoksymetr"))
        assertTrue(FeatureStateManager.getInstance().isEnabled)
    }

    /** Without permissions and Bluetooth the dialog asks for each as the one before is given. */
    @Test
    fun permissionDialogMovesOnWithEachGrant() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val screen = open()
        fun grantAsked(step: Int) {
            Ui.until("step $step") { Ui.shows(screen, app.getString(step)) }
            // Each grant tap issues a request; the test grants exactly the permissions it asked
            // for and reports them back.
            Ui.click(screen, app.getString(R.string.grant_permissions))
            val asked = shadowOf(screen).lastRequestedPermission
            shadowOf(app).grantPermissions(*asked.requestedPermissions)
            // A zeroed array means every permission was granted, because PERMISSION_GRANTED is 0.
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        }
        grantAsked(R.string.pairing_status_permissions_required)
        grantAsked(R.string.pairing_status_bg_permissions_required)
        // After both permission steps the dialog moves to the Bluetooth step, because the adapter
        // is still off.
        Ui.until("the Bluetooth step") { Ui.shows(screen, app.getString(R.string.pairing_status_bluetooth_disabled)) }
    }

    @Test
    fun backAsksBeforeEnding() {
        val screen = open()
        // Back only shows the end question; the screen keeps running until its end button is
        // tapped.
        screen.onBackPressed()
        AppStart.settle()
        assertFalse(screen.isFinishing)
        Ui.click(screen, "Zakończ")
        assertTrue(screen.isFinishing)
        assertNull(CalbevoMeasurementsService.examinationViewModel)
    }

    /** Skipping the questionnaire uploads the event; a failed upload shows the sync error, whose retry sends it. */
    @Test
    fun examinationEventIsUploadedAfterTheSyncError() {
        val before = events()
        val screen = started()
        Ui.click(screen, "Zakończ")
        Ui.until("questionnaire prompt") { Ui.shows(screen, "Badanie zakończono poprawnie") }
        val token = AuthManager.getInstance().keyToken
        // The stub rejects this token, so the upload after skipping the questionnaire fails; the
        // real token is kept to put back afterwards.
        AuthManager.getInstance().saveToken("expired")
        Ui.click(screen, "Anuluj")
        Ui.until("sync error") { Ui.shows(screen, "Nie udało się wysłać badania") }
        AuthManager.getInstance().saveToken(token)
        Ui.click(screen, "Spróbuj ponownie")
        // Waits on the stub's count of examinations rather than on the screen, so the upload
        // itself is confirmed.
        Ui.until("uploaded") { events() == before + 1 }
        assertFalse(Ui.shows(screen, "Nie udało się wysłać badania"))
    }

    @Test
    fun helpOpensEachDevicesInstructions() {
        val screen = open()
        for ((item, title) in listOf("Łączenie z pulsoksymetrem" to "Pulsoksymetr",
                "Parowanie z Aidlabem" to "Aidmed", "Nakładanie kaniuli" to "Kaniula")) {
            // Index 0 picks the first question-mark button, whose menu lists the three
            // instructions.
            Ui.click(screen, "?", 0)
            Ui.click(screen, item)
            val instruction = Robolectric.buildActivity(InstructionActivity::class.java,
                shadowOf(screen).nextStartedActivity).setup().get()
            AppStart.settle()
            // The first text on the instruction screen is its title.
            assertEquals(title, Ui.texts(instruction).first())
        }
    }
}
