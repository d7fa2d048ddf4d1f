/*
 * Drives the main COVID-19 screen under Robolectric against the server the Ui helpers call: the
 * examination history, the top bar, starting a new examination with its band pairing, the
 * app-version gate and returning to a running examination. Each test starts from Ui.phoneReady()
 * and ends with Ui.reset(), so state held by the helpers does not leak into the next test. Most
 * tests read started activities from Robolectric's shadow queue instead of launching them. The
 * version test builds the next activity itself to follow the chain.
 */
package com.calbevo.covid19.main

import android.content.Intent
import com.aidmed.R
import com.calbevo.AppStart
import com.calbevo.activities.app_update.AppUpdateActivity
import com.calbevo.activities.app_update.AvailableAppVersion
import com.calbevo.activities.profile.ProfileActivity
import com.calbevo.covid19.Ui
import com.calbevo.covid19.examination.ExaminationActivity
import com.calbevo.covid19.examination.ExaminationViewModel
import com.calbevo.managers.AuthManager
import com.calbevo.models.ExaminationType
import com.calbevo.services.measurements.CalbevoMeasurementsService
import com.calbevo.upload.AppUrls
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Covid19MainActivityTest {

    @Before
    fun phone() {
        Ui.phoneReady()
    }

    @After
    fun reset() = Ui.reset()

    /**
     * Runs create, start, resume and visible, then lets queued work run, so the first load has
     * landed before any assertion.
     */
    private fun open() = Robolectric.buildActivity(Covid19MainActivity::class.java).setup().also { AppStart.settle() }

    /**
     * The class name an intent targets, or null when there is no intent, so assertions compare
     * names rather than intents.
     */
    private fun Intent?.screen() = this?.component?.className

    @Test
    fun historyShowsTheServersExaminationsReloadedOnResume() {
        // nanoTime makes the address unique per run, so every run registers a new account.
        val account = """{"email":"history-${System.nanoTime()}@example.com","password":"secret1"}"""
        Ui.call("POST", "api/users", account)
        // The token from this login's response is saved, so the screen's requests go out as the
        // new account.
        AuthManager.getInstance().saveToken(Ui.call("POST", "api/login", account)["token"].asString)
        val controller = open()
        val main = controller.get()
        // With a new account the first load must show the empty-history text before anything is
        // posted.
        Ui.until("empty history") { Ui.shows(main, "Brak badań") }
        Ui.postShortExamination()
        // The pause-resume cycle is what the test checks. The examination posted after the first
        // load must appear only through this reload.
        controller.pause().resume()
        Ui.until("one card") { Ui.shows(main, "BADANIE KRÓTKIE") }
        assertTrue(Ui.shows(main, "15 min"))
        assertFalse(Ui.shows(main, "Brak badań"))
    }

    @Test
    fun topBarOpensTheProfileAndThePairing() {
        // Both top-bar icons are clickable nodes with empty text, so the index argument picks
        // which one is clicked.
        Ui.loginWithCode()
        val main = open().get()
        Ui.click(main, "", 0) // the user icon
        assertEquals(ProfileActivity::class.java.name, shadowOf(main).nextStartedActivity.screen())
        Ui.click(main, "", 1) // the band icon
        // The band icon opens pairing on this screen instead of starting an activity, so the
        // scanning text is checked here.
        assertTrue(Ui.shows(main, main.getString(R.string.looking_for)))
    }

    /** Not connected, the band is paired first, then the examination of the type picked opens; cancel opens nothing. */
    @Test
    fun newExaminationPairsFirstThenOpensItsType() {
        Ui.loginWithCode()
        val main = open().get()
        Ui.click(main, "Nowe Badanie")
        Ui.click(main, "Anuluj")
        // Cancel closes the type chooser without choosing a type.
        assertFalse(Ui.shows(main, "TYP BADANIA"))
        Ui.click(main, "Nowe Badanie")
        Ui.click(main, "Krótkie")
        assertTrue(Ui.shows(main, main.getString(R.string.looking_for)))
        // While no band is connected, choosing a type only starts pairing, and no activity is
        // queued yet.
        assertNull(shadowOf(main).nextStartedActivity)
        // Once the mocked band connects, the pending choice goes on, and the examination is queued
        // with the type's name as its extra.
        Ui.mockBand()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ExaminationActivity::class.java.name, next.screen())
        assertEquals("Short", next.getStringExtra(ExaminationActivity.ARG_EXAMINATION_TYPE))

        // Now connected, choosing a type opens the examination straight away, with no pairing
        // step.
        Ui.click(main, "Nowe Badanie")
        Ui.click(main, "Nocne")
        assertEquals("Night", shadowOf(main).nextStartedActivity.getStringExtra(ExaminationActivity.ARG_EXAMINATION_TYPE))
    }

    /** A newer app on the server raises the obsolete dialog and reaches the examination, which offers the update. */
    @Test
    fun newerAppRaisesTheObsoleteGate() {
        // The server is started to report version 2 and to serve an empty temporary file as its
        // APK.
        val apk = kotlin.io.path.createTempFile(suffix = ".apk").toString()
        val newer = server.StubServer.start("--quiet", "--latest-version", "2", "--apk", apk)
        // AppUrls.baseUrl is a private static field, swapped by reflection. The old value is kept
        // so the finally block restores it even when an assertion throws, and later tests reach
        // the usual server again.
        val baseUrl = AppUrls::class.java.getDeclaredField("baseUrl").apply { isAccessible = true }
        val ourServer = baseUrl.get(null)
        baseUrl.set(null, "http://127.0.0.1:${newer.port()}/")
        try {
            AuthManager.getInstance().saveToken("token")
            Ui.mockBand()
            val main = open().get()
            Ui.until("obsolete dialog") { Ui.shows(main, main.getString(R.string.app_obsolete_text)) }
            // Dismissing the dialog must not stop the flow: the version found at start still
            // travels with the examination.
            Ui.click(main, "Cancel")
            assertFalse(Ui.shows(main, main.getString(R.string.app_obsolete_text)))
            Ui.click(main, "Nowe Badanie")
            Ui.click(main, "Krótkie")
            val next = shadowOf(main).nextStartedActivity
            val version = next.getSerializableExtra(ExaminationActivity.PARAM_AVAILABLE_VERSION) as AvailableAppVersion
            assertNotEquals("", version.url)
            // Building the examination from the same intent makes it queue the update screen at
            // once, with the version's URL as the download extra.
            val examination = Robolectric.buildActivity(ExaminationActivity::class.java, next).setup().get()
            val update = shadowOf(examination).nextStartedActivity
            assertEquals(AppUpdateActivity::class.java.name, update.screen())
            assertEquals(version.url, update.getStringExtra("ARG_DOWNLOAD_URL"))
        } finally {
            baseUrl.set(null, ourServer)
            newer.stop()
        }
    }

    @Test
    fun runningExaminationIsBroughtBack() {
        Ui.loginWithCode()
        val controller = open()
        // Before any examination is running, opening the screen queues nothing.
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        // Setting the service's static view model marks an examination as running. The next resume
        // must then queue the examination screen.
        CalbevoMeasurementsService.examinationViewModel =
            ExaminationViewModel(ExaminationType.Short, RuntimeEnvironment.getApplication())
        controller.pause().resume()
        assertEquals(ExaminationActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.screen())
    }
}
