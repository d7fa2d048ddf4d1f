/*
 * Checks that a band button press, heard while an ExaminationViewModel is running, becomes a user
 * event that is kept in default shared preferences while the server refuses it. The event is sent
 * on the next synchronization tick once a token is saved. The test registers a fresh user at the
 * stub but signs out before the press, so the first post fails. The stored list must then hold one
 * numeric entry and later be empty, and the server must report one double-click event.
 */
package com.calbevo.managers

import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.calbevo.AppStart
import com.calbevo.CalbevoApplication
import com.calbevo.covid19.examination.ExaminationViewModel
import com.calbevo.models.ExaminationType
import com.calbevo.models.LoginRequest
import com.calbevo.models.RegisterRequest
import com.calbevo.upload.ApiClientProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserEventRepositoryTest {

    @Test
    fun buttonPressIsPostedAsUserEventAndKeptUntilTheServerTakesIt() {
        AppStart.stub
        val app = ApplicationProvider.getApplicationContext<CalbevoApplication>()
        val email = "button${System.nanoTime()}@example.com"
        ApiClientProvider.api.registerUser(RegisterRequest(email, "secret")).execute()
        val token = ApiClientProvider.api.login(LoginRequest(email, "secret")).execute().body()!!.token
        // The pending events are read as the raw JSON array string. An empty string means the key
        // was never written.
        val stored = { PreferenceManager.getDefaultSharedPreferences(app).getString("USER_EVENTS_KEY", "") }
        // Each phase settles three times so the asynchronous post and its reply can finish.
        fun settle() = repeat(3) { AppStart.settle() }

        // The examination listens for the band's button; signed out, the server refuses the event.
        AuthManager.getInstance().logout()
        // The examination must be started before the press, or the button event is not listened
        // for.
        val examination = ExaminationViewModel(ExaminationType.Short, app).apply { start() }
        CalbevoManager.getInstance().didDetectUserEvent()
        settle()
        // One number inside brackets: a single pending event is kept after the refusal.
        assertTrue(stored()!!.matches(Regex("\\[\\d+]")))

        // Signed in, the next synchronization tick sends it.
        AuthManager.getInstance().saveToken(token)
        SynchronizationManager.getInstance().requestTick()
        settle()
        examination.release()
        assertEquals("[]", stored())
        val events = ApiClientProvider.api.getUserEvents().execute().body()!!.events!!
        assertEquals(listOf("aidmed_user_notification_double_click"), events.map { it.type })
        // A single press is recorded with equal start and end dates.
        assertEquals(events[0].strRawStartDate, events[0].strRawEndDate)
    }
}
