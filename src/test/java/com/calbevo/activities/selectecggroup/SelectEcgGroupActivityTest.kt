/*
 * Checks the ECG group list. Sessions uploaded to the test server appear as one group each, with
 * their time span and averaged figures. A range with no sessions shows no data, and a group whose
 * figure requests fail ends in the error state. Screens opened through StubSession are closed
 * after every test.
 */
package com.calbevo.activities.selectecggroup

import android.content.Intent
import android.util.Base64
import com.calbevo.AppStart
import com.calbevo.activities.workout.StubSession
import com.calbevo.dashboard.header.LoadState
import com.calbevo.log.CompressionUtils
import com.calbevo.ui.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SelectEcgGroupActivityTest {

    /** A band session with ECG, uploaded as the app's session uploader sends it. */
    private fun upload(start: String, end: String, pulse: String, temperature: String, respiration: String) {
        // 500 samples rise from 0 to 0.98 in steps of 0.02 and restart every 50; they are then
        // compressed and Base64-encoded.
        val ecg = Base64.encodeToString(CompressionUtils.compress(FloatArray(500) { it % 50 / 50f }, 0, 500), Base64.DEFAULT)
        // Base64.DEFAULT breaks lines, so the newlines are escaped to keep the string valid inside
        // the JSON.
        StubSession.call("POST", "v2/sessions", """{"startDate":"$start","endDate":"$end","pulse":$pulse,
            "temperature":$temperature,"respirationRate":$respiration,"ecg":"${ecg.replace("\n", "\\n")}"}""")
    }

    /** The list for a range, opened with the extras the heart-rate card sends. */
    private fun open(from: String, to: String) = StubSession.open(SelectEcgGroupActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SelectEcgGroupActivity::class.java)
            .putExtra("arg_from", from).putExtra("arg_to", to))

    @After
    fun close() = StubSession.closeAll()

    /** HH:mm on this device of a server date. */
    private fun hm(date: String): String {
        // Server dates carry no zone and are read as UTC. The result is formatted in the device's
        // default zone, so the expected text matches wherever the test runs.
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return SimpleDateFormat("HH:mm", Locale.US).format(utc.parse(date)!!)
    }

    @Test
    fun eachEcgGroupOfTheRangeShowsItsTimeSpanHeartRateTemperatureAndRespiration() {
        StubSession.signIn()
        upload("2024-05-01T08:00:00", "2024-05-01T08:05:00", "[60,70,80]", "[36.5,36.7]", "[14,16]")
        upload("2024-05-01T08:30:00", "2024-05-01T08:35:00", "[90,91]", "[37.04,37.0]", "[20,21]")
        val activity = open("2024-05-01T00:00:00", "2024-05-02T00:00:00")

        // First group: pulse 60, 70 and 80 averages 70, temperature 36.5 and 36.7 gives 36.6, and
        // respiration 14 and 16 gives 15. Second group: 90.5 rounds to 91, 37.02 shows as 37.0,
        // and 20.5 rounds to 21.
        val expected = listOf(
            "${hm("2024-05-01T08:00:00")} - ${hm("2024-05-01T08:05:00")}",
            "70", "Heart Rate", "36.6 °C", "Temperature", "15", "Respiration",
            // Heart rate and respiration round half up.
            "${hm("2024-05-01T08:30:00")} - ${hm("2024-05-01T08:35:00")}",
            "91", "Heart Rate", "37.0 °C", "Temperature", "21", "Respiration")
        // takeLast skips whatever the screen shows above the groups.
        StubSession.await { StubSession.texts(activity).takeLast(expected.size) == expected }
        assertEquals(expected, StubSession.texts(activity).takeLast(expected.size))
    }

    @Test
    fun aRangeWithoutRecordingsShowsNoDataAndXCloses() {
        StubSession.signIn()
        upload("2024-05-01T08:00:00", "2024-05-01T08:05:00", "[60]", "[36.5]", "[14]")
        // The range lies before the only upload, so nothing falls in it.
        val activity = open("2024-04-01T00:00:00", "2024-04-02T00:00:00")
        assertTrue(StubSession.await { StubSession.texts(activity).contains("No data") })

        StubSession.clickNext(activity, "Daily Examinations", before = true)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aGroupWhoseFiguresTheServerRefusesEndsInError() {
        val group = EcgGroup("2024-05-01T10:00:00", "2024-05-01T10:30:00")
        // Every request in the block gets a 500 with a JSON error body.
        AppStart.answering(500, """{"message":"Internal error","code":500}""") {
            // The rate, then the temperature and the respiration as their callbacks would ask for them.
            listOf({ group.load() }, { EcgGroup.fetchTemperature(group) }, { EcgGroup.fetchRespiration(group) }).forEach { fetch ->
                group.state.value = LoadState.Fetching
                // Each fetch starts from Fetching, set just before it. The wait below therefore
                // ends only when this fetch has answered.
                fetch()
                Screen.until("the refusal") { group.state.value != LoadState.Fetching }
                assertEquals(LoadState.Error, group.state.value)
            }
        }
    }
}
