/*
 * Opens the questionnaire with one short-examination event and checks what reaches the server: the
 * chosen answers inside the examination's description, or an empty description when the user
 * skips. Each test instance builds a start time unique to the run, and sent() keeps only
 * examinations with that start, so stored data from other runs does not interfere. The tests also
 * cover the leave confirmation and a failed send, where an expired token keeps the screen open
 * until a new login lets the send succeed.
 */
package com.calbevo.covid19.questionnaire

import android.content.Intent
import com.calbevo.AppStart
import com.calbevo.covid19.Ui
import com.calbevo.managers.AuthManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuestionnaireActivityTest {
    /**
     * A fixed date shifted by nanoTime modulo 86400 seconds. For example, a remainder of 3600
     * gives 2024-06-01T01:00.
     */
    private val start = java.time.LocalDateTime.of(2024, 6, 1, 0, 0).plusSeconds(System.nanoTime() % 86400).toString()

    @Before
    fun loggedIn() = Ui.loginWithCode()

    @After
    fun reset() = Ui.reset()

    private fun open(): QuestionnaireActivity {
        // The event's start date is written as the plain string that sent() later matches as a
        // prefix.
        val events = """{"startDate":"$start","endDate":"$start","type":"covid-19-trial/short","description":""}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity::class.java)
            .putExtra("PARAM_COVID_19_USER_EVENTS", events)
        return Robolectric.buildActivity(QuestionnaireActivity::class.java, intent).setup().get().also { AppStart.settle() }
    }

    /** The descriptions of the examinations stored on the stub for this test's start date. */
    private fun sent() = Ui.examinations().filter { it["startDate"].asString.startsWith(start) }.map { it["description"].asString }

    @Test
    fun answersAreSentWithTheExamination() {
        val screen = open()
        // Index 0 picks the first of several "Brak" options; the comment marks it as the cough
        // question.
        Ui.click(screen, "Brak", 0) // cough
        Ui.click(screen, "Silne")
        Ui.click(screen, "Dobre")
        Ui.click(screen, "Średnie lub złe")
        assertTrue(Ui.shows(screen, "Silne") && Ui.shows(screen, "Średnie lub złe"))
        Ui.click(screen, "Wyślij")
        Ui.until("sent") { screen.isFinishing }
        // single() throws unless exactly one examination matches. The description doubles as the
        // failure message, and the fragment pins the values the chosen answers map to: 5, 5 and 0.
        assertTrue(sent().single(), sent().single().contains(""""cough":5,"wellbeing":5,"breathlessness":0"""))
    }

    /** Leaving asks first; skipping sends the examination without answers; a failed send shows the error and stays. */
    @Test
    fun skipAsksFirstAndAFailedSendStays() {
        val screen = open()
        screen.onBackPressed()
        AppStart.settle()
        Ui.click(screen, "Anuluj")
        assertFalse(Ui.shows(screen, "pominąć"))
        // An invalid token makes the skip's send fail, so the error dialog appears and the screen
        // must not finish.
        AuthManager.getInstance().saveToken("expired")
        screen.onBackPressed()
        AppStart.settle()
        Ui.click(screen, "Pomiń")
        Ui.until("error") { Ui.shows(screen, "Wystąpił nieznany błąd") }
        Ui.click(screen, "Rozumiem")
        assertFalse(screen.isFinishing)
        // After logging in again, the same skip succeeds and the examination is stored with an
        // empty description.
        Ui.loginWithCode()
        screen.onBackPressed()
        AppStart.settle()
        Ui.click(screen, "Pomiń")
        Ui.until("sent") { screen.isFinishing }
        assertEquals(listOf(""), sent())
    }
}
