/*
 * Exercises the login screen end to end, with accounts created on the test server. It covers a
 * wrong password followed by the right one, and the forgot-password dialog's local format check
 * and both server answers.
 */
package com.calbevo.activities.login

import android.view.View
import android.widget.EditText
import com.aidmed.R
import com.calbevo.activities.walkthrough.WalkthroughActivity
import com.calbevo.dashboard.DashboardActivity
import com.calbevo.managers.AuthManager
import com.calbevo.ui.Screen
import com.calbevo.ui.Screen.next
import com.calbevo.ui.Screen.tap
import com.calbevo.ui.Screen.type
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * Polls until the newest toast has exactly this text, so the server's answer has time to
     * arrive.
     */
    private fun toastIs(text: String) = Screen.until("toast $text") { getTextOfLatestToast() == text }

    @Test
    fun logsInKeepsTheTokenAndOpensTheDashboard() {
        val (email, _) = Screen.newUser("login", "secret1")
        val activity = Screen.start<LoginActivity>()
        // On a first run the screen sends the user to the walkthrough before anything is typed.
        assertEquals(WalkthroughActivity::class.java.name, next(activity)) // first run

        // Text fields are found by position: 0 is the e-mail and 1 the password.
        type(activity, 0, email)
        type(activity, 1, "wrong")
        tap(activity, R.string.login)
        toastIs("Wrong e-mail or password")
        // A refused login stores no token.
        assertNull(AuthManager.getInstance().keyToken)

        type(activity, 1, "secret1")
        tap(activity, R.string.login)
        // The screen finishing is the sign that the login went through and navigation happened.
        Screen.until("the dashboard") { activity.isFinishing }
        assertEquals(DashboardActivity::class.java.name, next(activity))
        assertEquals(email, AuthManager.getInstance().keyEmail)
        assertTrue(AuthManager.getInstance().isLoggedIn)
    }

    @Test
    fun forgotPasswordChecksTheEmailAndAnswersBothWays() {
        val (email, _) = Screen.newUser("forgot", "secret")
        val activity = Screen.start<LoginActivity>()
        tap(activity, R.string.click_here)
        val dialog = ShadowDialog.getLatestDialog() as ForgetPasswordDialog
        fun send(address: String) {
            dialog.findViewById<EditText>(R.id.etEmail)!!.setText(address)
            dialog.findViewById<View>(R.id.btnConfirm)!!.performClick()
            Screen.settle()
        }
        // This address is rejected on format alone, so the toast is checked right after settling,
        // with no polling.
        send("no-at-sign")
        assertEquals(activity.getString(R.string.incorrect_email_format), getTextOfLatestToast())
        // nanoTime makes an address that no account has.
        send("nobody-${System.nanoTime()}@example.com")
        toastIs(activity.getString(R.string.error))
        assertTrue(dialog.isShowing)
        send(email)
        toastIs(activity.getString(R.string.please_check_your_mailbox))
        assertFalse(dialog.isShowing)
    }
}
