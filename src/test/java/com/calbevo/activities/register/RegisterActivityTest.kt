/*
 * Checks registration: the local checks on e-mail and password, a new account confirmed in a
 * dialog, the server's refusal of a duplicate address, and a screen destroyed before the answer
 * arrives. submit fills both fields, presses the button and settles the looper. Any toast or
 * dialog caused locally is therefore already shown when it returns.
 */
package com.calbevo.activities.register

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.aidmed.R
import com.calbevo.ui.Screen
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import org.robolectric.shadows.ShadowToast.shownToastCount

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    private fun RegisterActivity.submit(email: String, password: String) {
        findViewById<EditText>(R.id.etEmail)!!.setText(email)
        findViewById<EditText>(R.id.etPassword)!!.setText(password)
        findViewById<View>(R.id.btnRegister)!!.performClick()
        Screen.settle()
    }

    @Test
    fun registersOnTheServerAfterTheLocalChecks() {
        val email = "register-${System.nanoTime()}@example.com"
        val activity = Screen.start<RegisterActivity>()
        activity.submit("", "secret")
        activity.submit("not an e-mail", "secret")
        // Both bad e-mails were caught locally: the empty and the malformed address gave one toast
        // each.
        assertEquals(2, shownToastCount())
        assertEquals(activity.getString(R.string.incorrect_email_format), getTextOfLatestToast())
        activity.submit(email, "")
        assertEquals(activity.getString(R.string.error_password_required), getTextOfLatestToast())

        activity.submit(email, "secret")
        Screen.until("the answer") { getLatestAlertDialog() != null }
        assertEquals("Account created for $email", shadowOf(getLatestAlertDialog()).message)
        // Confirming the dialog closes the screen.
        getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.settle()
        assertTrue(activity.isFinishing)

        // A refusal shows the server's message and gives the form back.
        val again = Screen.start<RegisterActivity>()
        // The same address a second time, so the server refuses it.
        again.submit(email, "secret")
        Screen.until("the refusal") { getTextOfLatestToast() == "This e-mail address is already registered" }
        // After the refusal the form is usable again.
        assertTrue(again.findViewById<EditText>(R.id.etEmail)!!.isEnabled)
    }

    @Test
    fun leavingBeforeTheServerAnswersIsSafe() {
        val email = "leaving-${System.nanoTime()}@example.com"
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup()
        screen.get().findViewById<EditText>(R.id.etEmail)!!.setText(email)
        screen.get().findViewById<EditText>(R.id.etPassword)!!.setText("secret")
        screen.get().findViewById<View>(R.id.btnRegister)!!.performClick()
        // Destroyed straight after the click, before the server's answer is processed.
        screen.pause().stop().destroy()
        // The account is made; its answer reaches a screen that is gone.
        Screen.until("the account") { Screen.call("POST", "api/login", """{"email":"$email","password":"secret"}""").has("token") }
        Screen.settle()
        // The answer arriving after destruction opened no dialog.
        assertNull(getLatestAlertDialog())
    }
}
