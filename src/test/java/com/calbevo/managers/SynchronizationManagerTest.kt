/*
 * Records sessions from the mocked band through CalbevoMeasurementsService and watches what
 * SynchronizationManager does with them. Before each test it registers and signs in a fresh user
 * at the stub, starts the service, and subscribes a listener that keeps the last reported state.
 * After each test it unsubscribes and destroys the service. One test checks that a session is
 * uploaded, removed locally and summarised by the stub. The other changes the synchronize,
 * Wi-Fi-only and keep-local settings in turn and checks when a session is held, sent or kept.
 */
package com.calbevo.managers

import android.database.DatabaseUtils
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.mock.DeviceMode
import com.aidmed.R
import com.calbevo.AppStart
import com.calbevo.CalbevoApplication
import com.calbevo.covid19.main.toRequestString
import com.calbevo.models.LoginRequest
import com.calbevo.models.RegisterRequest
import com.calbevo.services.measurements.CalbevoMeasurementsService
import com.calbevo.upload.ApiClientProvider
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SynchronizationManagerTest {
    private val app = ApplicationProvider.getApplicationContext<CalbevoApplication>()
    /**
     * nanoTime makes the email differ between tests, so registering never collides with an earlier
     * user and the VITALS counts see only this test's rows.
     */
    private val email = "sync${System.nanoTime()}@example.com"
    private lateinit var service: ServiceController<CalbevoMeasurementsService>
    /**
     * Only the latest state is kept. The failed and syncing flags are ignored.
     */
    private var state: SynchronizationState? = null
    private val listener = object : SynchronizationManager.SynchronizationListener {
        override fun onSyncStateChanged(state: SynchronizationState, syncFailed: Boolean, syncing: Boolean) { this@SynchronizationManagerTest.state = state }
        override fun onSessionSynchronized() {}
    }

    @Before
    fun signInAndStartTheService() {
        AppStart.stub
        ApiClientProvider.api.registerUser(RegisterRequest(email, "secret")).execute()
        AuthManager.getInstance().saveEmail(email)
        // The login token is saved after the email, so uploads run as this user.
        AuthManager.getInstance().saveToken(ApiClientProvider.api.login(LoginRequest(email, "secret")).execute().body()!!.token)
        // create and startCommand run the service's start path, so it begins collecting from the
        // band.
        service = Robolectric.buildService(CalbevoMeasurementsService::class.java,
            CalbevoMeasurementsService.createIntent(app)).create().startCommand(0, 1)
        SynchronizationManager.getInstance().addListener(listener)
    }

    @After
    fun stopTheService() {
        SynchronizationManager.getInstance().removeListener(listener)
        service.destroy()
    }

    /**
     * commit writes synchronously, so the setting is already in place when the next step reads it.
     */
    private fun setting(key: Int, on: Boolean) = app.preferences!!.edit().putBoolean(app.getString(key), on).commit()

    /** Four seconds of the mocked band, then the band goes off and the session is saved. */
    private fun recordSession() {
        DeviceMode.startMocking(app.assets.open("ecg_sample"), false, true, false)
        // Idling the main looper for 4 s plays 4 s of the sample. Reset then disconnects the band,
        // and one more second lets the session be saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        DeviceMode.reset()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Unsynchronized sessions, once an upload had its time. */
    private fun unsynced(tries: Int = 30): Int {
        // The limit of 10 is far more than the one session a test records.
        val rows = { app.dbHelper!!.getUnsynchronizedMeasurements(email, false, null, null, 10).size }
        // Settling happens only while rows remain, so a run that has already synced does no extra
        // waiting. tries caps how long it waits for an upload.
        repeat(tries) { if (rows() > 0) AppStart.settle() }
        return rows()
    }

    private fun stored() = DatabaseUtils.queryNumEntries(app.dbHelper!!.readableDatabase, "VITALS", "USERNAME = ?", arrayOf(email))

    @Test
    fun recordedSessionIsUploadedToTheStubAndRemoved() {
        recordSession()
        // The session is neither pending nor stored, so it was deleted after upload.
        assertEquals(0, unsynced())
        assertEquals(0, stored())
        assertEquals(SynchronizationState.Synced, state)

        // The stub's figures from the session the app sent.
        val from = Date(0).toRequestString()
        // The window runs from the epoch to one day ahead, so the session is inside it whatever
        // the clock says.
        val to = Date(System.currentTimeMillis() + 86_400_000).toRequestString()
        val groups = (ApiClientProvider.api.getEcgGroup(from, to).execute().body() as Map<*, *>)["groups"] as List<*>
        assertEquals(1, groups.size)
        // About 4 s of recording should give an ECG sample count inside this range. The range
        // allows for how long the session ran before the disconnect.
        assertTrue(((groups[0] as Map<*, *>)["ecgSamples"] as Double) in 1500.0..2100.0)
        val pulse = (ApiClientProvider.api.getPulseSessions(from, to, "all", "\$avg").execute().body() as Map<*, *>)["samples"] as List<*>
        // The first pulse sample's second element is the average that the "$avg" argument asks
        // for. The mocked band's pulse lies between 60 and 80.
        assertTrue(((pulse[0] as List<*>)[1] as Double) in 60.0..80.0)
    }

    @Test
    fun settingsHoldOrKeepTheSessions() {
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        fun connect(type: Int) = network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

        setting(R.string.synchronize_data_key, false)
        recordSession()
        // With synchronization off, the manager reports Disabled and the session stays pending.
        // Three tries are enough because no upload is expected.
        assertEquals(SynchronizationState.Disabled, state)
        assertEquals(1, unsynced(3))

        // Wi-Fi only, on a mobile network: still held.
        setting(R.string.synchronize_data_key, true)
        setting(R.string.synchronize_data_only_wifi_key, true)
        connect(ConnectivityManager.TYPE_MOBILE)
        // requestTick makes the manager look at the new settings and network at once instead of
        // waiting for its next tick.
        SynchronizationManager.getInstance().requestTick()
        assertEquals(SynchronizationState.Disabled, state)
        assertEquals(1, unsynced(3))

        // On Wi-Fi, keeping local data: sent, and kept marked as synced.
        connect(ConnectivityManager.TYPE_WIFI)
        setting(R.string.keep_local_data_key, true)
        SynchronizationManager.getInstance().requestTick()
        assertEquals(0, unsynced())
        assertEquals(SynchronizationState.Synced, state)
        // With keep-local on, the session is marked as synced but its row stays in VITALS.
        assertEquals(1, stored())
    }
}
