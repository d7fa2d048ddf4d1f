/*
 * Exercises the app's Retrofit API from ApiClientProvider against the server, covering accounts
 * and profile, session upload and the figures computed from it, user events, version and log
 * calls, and code login. Each test first reads AppStart.stub. It then gains access by saving a
 * login token in AuthManager, which later protected calls depend on; after logout the same calls
 * get 401. The e-mail carries nanoTime, so every test instance registers a fresh account.
 */
package com.calbevo.upload

import androidx.test.core.app.ApplicationProvider
import com.aidmed.BuildConfig
import com.aidmed.models.CodeLoginRequest
import com.calbevo.AppStart
import com.calbevo.log.Base64Encoder
import com.calbevo.log.CompressionUtils
import com.calbevo.managers.AuthManager
import com.calbevo.managers.SynchronizationManager
import com.calbevo.models.*
import com.calbevo.network.models.EncodableSession
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Response
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CalbevoApiTest {
    private val email = "api${System.nanoTime()}@example.com"
    /**
     * A getter rather than a stored value, so each use reads ApiClientProvider.api again.
     */
    private val api get() = ApiClientProvider.api

    /**
     * The registration answer is not checked, but login must return a body with a token or !!
     * throws.
     */
    private fun signIn() {
        AppStart.stub
        api.registerUser(RegisterRequest(email, "secret")).execute()
        AuthManager.getInstance().saveToken(api.login(LoginRequest(email, "secret")).execute().body()!!.token)
    }

    /** The samples of a series answer: [[bucket start, value], ...]. */
    private fun samples(call: Call<Any>) =
        ((call.execute().body() as Map<*, *>)["samples"] as List<*>).map { (it as List<*>)[1] }

    @Test
    fun accountsProfileAndBadCredentials() {
        AppStart.stub
        AuthManager.getInstance().logout()
        assertEquals("Account created for $email", api.registerUser(RegisterRequest(email, "secret")).execute().body()!!.message)
        // A second registration with the same e-mail must be refused with 409 even though the
        // password differs.
        assertEquals(409, api.registerUser(RegisterRequest(email, "other")).execute().code())

        val refused = api.login(LoginRequest(email, "wrong")).execute()
        assertEquals(401, refused.code())
        // The 401 error body is parsed as RequestError, and only its message is compared.
        assertEquals("Wrong e-mail or password", Gson().fromJson(refused.errorBody()!!.string(), RequestError::class.java).message)

        AuthManager.getInstance().saveToken(api.login(LoginRequest(email, "secret")).execute().body()!!.token)
        assertEquals("A password reset link has been sent to $email",
            api.forgetPassword(ForgetPasswordRequest(email)).execute().body()!!.message)
        // A new account starts with no full name, and the update must then show up on the next
        // read.
        assertNull(api.getUserProfile().execute().body()!!.fullName)
        assertTrue(api.updateUserProfile(UserProfile("Jan Kowalski")).execute().isSuccessful)
        assertEquals("Jan Kowalski", api.getUserProfile().execute().body()!!.fullName)
    }

    @Test
    fun sessionFiguresAreComputedFromTheUploadedSession() {
        signIn()
        // Four minutes, one reading a minute, and 1000 ECG samples.
        val session = Gson().toJson(EncodableSession().apply {
            startDate = "2024-05-01T10:00:00"
            endDate = "2024-05-01T10:04:00"
            pulse = intArrayOf(60, 80, 100, 120)
            temperature = floatArrayOf(36.0f, 36.4f)
            hrv = intArrayOf(40, 60)
            respirationRate = intArrayOf(12, 16)
            // All 1000 floats from offset 0 are compressed and then Base64-encoded. compress must
            // not return null, and the same 1000 is expected back as ecgSamples.
            ecg = Base64Encoder().encode(CompressionUtils.compress(FloatArray(1000), 0, 1000)!!)
        })
        // uploadSession reports through callbacks: success completes the future with "uploaded",
        // and failure completes it with whatever the failure callback gets, here a Response.
        fun upload(): Any? {
            val result = CompletableFuture<Any?>()
            FileSessionUploader(ApplicationProvider.getApplicationContext()).uploadSession(session,
                { result.complete("uploaded") }, { result.complete(it) })
            // isDone is checked before each settle, so no extra rounds run after a callback. If
            // neither callback fires within 100 rounds, get throws after one second.
            repeat(100) { if (!result.isDone) AppStart.settle() }
            return result.get(1, TimeUnit.SECONDS)
        }
        assertEquals("uploaded", upload())
        // The same session again overlaps it: code 2, which the app treats as already synced.
        val overlap = upload() as Response<*>
        // The overlap is judged from the JSON error body's code field, not from the HTTP status.
        assertEquals(2, Gson().fromJson(overlap.errorBody()!!.string(), SynchronizationManager.ErrorResponse::class.java).code)

        val from = "2024-05-01T00:00:00"
        val to = "2024-05-02T00:00:00"
        // With one day bucket, the averages work out as (60+80+100+120)/4 = 90, (36.0+36.4)/2 =
        // 36.2, (40+60)/2 = 50 and (12+16)/2 = 14.
        assertEquals(listOf(90.0), samples(api.getPulseSessions(from, to, "day", "\$avg")))
        assertEquals(listOf(36.2), samples(api.getTemperatureSessions(from, to, "day")))
        assertEquals(listOf(50.0), samples(api.getHrvSessions(from, to, "day")))
        assertEquals(listOf(14.0), samples(api.getRespirationSessions(from, to, "day")))
        // A delta of 0.0 demands the exact double, so the answer must already be rounded to one
        // decimal place.
        assertEquals(20.7, api.getCaloriesSessions(from, to).execute().body()!!.caloriesBurnRate!!, 0.0)
        val zones = api.getHrZones(from, to).execute().body()!!
        assertEquals(90.0, zones.averageHr, 0.0)
        // The four pulse readings cover four minutes, one minute each. Only two of them count, one
        // minute in each of the first two zones, and the higher zones get none.
        assertEquals(listOf(60, 60, 0, 0, 0), zones.zones.map { it.seconds })
        val group = ((api.getEcgGroup(from, to).execute().body() as Map<*, *>)["groups"] as List<*>).single() as Map<*, *>
        assertEquals(listOf("2024-05-01T10:00:00", 240.0, 1.0, 1000.0),
            listOf(group["startDate"], group["durationSeconds"], group["sessions"], group["ecgSamples"]))
    }

    @Test
    fun userEventsAndExaminations() {
        signIn()
        assertEquals("OK", api.postUserEvent(UserEvents("2024-05-01T10:00:00", "2024-05-01T10:15:00",
            ExaminationType.Short.value, "krótkie")).execute().body()!!.message)
        api.postUserEvent(UserEvents("2024-05-01T09:00:00", "2024-05-01T09:00:00",
            "aidmed_user_notification_double_click", "")).execute()
        // This is not posting order: the event posted second starts an hour earlier and is listed
        // first.
        assertEquals(listOf("aidmed_user_notification_double_click", "covid-19-trial/short"),
            api.getUserEvents().execute().body()!!.events!!.map { it.type })

        // single() fails unless the examination list holds exactly one event, so the notification
        // event must be left out here.
        val examination = api.getCovid19TrialEvents().execute().body()!!.events!!.single()
        assertEquals(900L, examination.durationInSeconds)
        assertEquals("krótkie", examination.description)
        assertEquals("OK", api.deleteUserEvent(examination.id!!).execute().body()!!.message)
        assertEquals(emptyList<EventItem>(), api.getCovid19TrialEvents().execute().body()!!.events)
        // Deleting the examination leaves only the notification event in the full list.
        assertEquals(1, api.getUserEvents().execute().body()!!.events!!.size)
    }

    @Test
    fun versionCheckAndLogs() {
        signIn()
        // The stub's newest version is 1: this build (1.0) is not older.
        assertNull(api.checkForUpdate(BuildConfig.VERSION_NAME).execute().body()!!.url)
        // The same call succeeds with 201 while signed in and gets 401 after logout, so the saved
        // token is what allows it.
        assertEquals(201, api.sendLogs(SendCalbevoLogsRequest("line 1\nline 2", "device", "3435470A")).execute().code())
        AuthManager.getInstance().logout()
        assertEquals(401, api.sendLogs(SendCalbevoLogsRequest("line 3", "app", "-")).execute().code())
    }

    @Test
    fun examinationCodeLogin() {
        AppStart.stub
        AuthManager.getInstance().logout()
        // Code login starts signed out: the code alone gives the identifier type, and the code
        // with its matching identifier gives a token nested under token.value.
        assertEquals("PESEL", api.getIdentifierType("012345").execute().body()!!.identifierType)
        val token = api.loginWithCode(CodeLoginRequest("012345", "90010112345")).execute().body()!!.token!!.value
        AuthManager.getInstance().saveToken(token)
        // The account reached by code reports isCovid19 as true.
        assertEquals(true, api.getUserProfile().execute().body()!!.isCovid19)
    }
}
