/*
 * Checks the profile screen against the test server. It covers loading and saving the name,
 * opening settings and signing out, a refused token forcing logout, and an HTML error page
 * producing no message from the view model. Each screen is started only after the e-mail and token
 * it will read are stored.
 */
package com.calbevo.activities.profile

import com.aidmed.R
import com.calbevo.AppStart
import com.calbevo.CalbevoApplication
import com.calbevo.activities.login.LoginActivity
import com.calbevo.activities.mainsettings.MainSettingsActivity
import com.calbevo.covid19.examination.ExaminationActivity
import com.calbevo.managers.AuthManager
import com.calbevo.ui.Screen
import com.calbevo.ui.Screen.next
import com.calbevo.ui.Screen.tap
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    /** Logout leads to the login, in the examination build to the examination. */
    private val entry = (if (CalbevoApplication.appFlavor == 1) LoginActivity::class.java else ExaminationActivity::class.java).name

    private fun start(email: String, token: String?): ProfileActivity {
        AuthManager.getInstance().saveEmail(email)
        AuthManager.getInstance().saveToken(token)
        return Screen.start()
    }

    @Test
    fun nameIsFetchedAndSavedOnTheServerAndLogoutLeaves() {
        val (email, token) = Screen.newUser("profile", "secret", logIn = true)
        // The name is set on the server first, so the screen has something to load.
        Screen.call("POST", "api/users/me", """{"fullName":"Ann Old"}""", token)
        val activity = start(email, token)
        Screen.until("the name") { "Ann Old" in AppStart.texts(activity) }
        // Save stays disabled while the name matches what was loaded.
        assertFalse(Screen.enabled(activity, activity.getString(R.string.save)))
        // 51 characters are refused outright, so the field still shows the old name and save stays
        // off.
        Screen.type(activity, 0, "x".repeat(51)) // too long: not taken
        assertTrue("Ann Old" in AppStart.texts(activity))
        assertFalse(Screen.enabled(activity, activity.getString(R.string.save)))

        Screen.type(activity, 0, "Ann New")
        tap(activity, R.string.save)
        // Polls the server itself, so the check does not rest on anything the screen shows.
        Screen.until("the name saved") { Screen.call("GET", "api/users/me", token = token)["fullName"].asString == "Ann New" }

        tap(activity, R.string.settings)
        assertEquals(MainSettingsActivity::class.java.name, next(activity))
        tap(activity, R.string.signout)
        assertEquals(entry, next(activity))
        assertNull(AuthManager.getInstance().keyToken)
    }

    @Test
    fun aRefusedTokenLogsOut() {
        // The server does not know this token. The screen answers by clearing it and leaving for
        // the entry screen.
        val activity = start("gone@example.com", "expired-token")
        Screen.until("logout") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(entry, next(activity))
        assertNull(AuthManager.getInstance().keyToken)
    }

    @Test
    fun aGatewayPageInsteadOfTheServersErrorShowsNoMessage() {
        val shown = ArrayList<String>()
        val model = ProfileViewModel()
        // Every request in the block gets a 502 with an HTML body. Save becoming enabled again
        // marks the answer as handled.
        AppStart.answering(502, "<html><body>Bad Gateway</body></html>", "text/html") {
            model.updateProfile { shown += it }
            Screen.until("the answer") { model.saveEnabled.value == true }
        }
        assertTrue(shown.isEmpty())
    }
}
