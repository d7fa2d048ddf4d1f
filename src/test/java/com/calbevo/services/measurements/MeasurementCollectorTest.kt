/*
 * Plays the mocked band's ECG sample into MeasurementCollector and checks the sessions it saves to
 * SQLite, the order in which touching listeners hear contact, and that an oximeter listener can
 * remove itself during a callback. Each play idles the main looper for the given seconds, then
 * resets the band and idles one more second so the ended session is saved. The first test saves
 * only while an email is stored. It keeps synchronization off so rows stay in the database to be
 * checked.
 */
package com.calbevo.services.measurements

import android.database.DatabaseUtils
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.mock.DeviceMode
import com.aidmed.R
import com.calbevo.AppStart
import com.calbevo.CalbevoApplication
import com.calbevo.listeners.device.ConnectionListener
import com.calbevo.managers.AuthManager
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.FeatureStateManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MeasurementCollectorTest {

    @Test
    fun recordsTheMockedBandAsSessionsInSqlite() {
        AppStart.stub   // the app's log may be sent on the way
        val app = ApplicationProvider.getApplicationContext<CalbevoApplication>()
        // Synchronization off, so the sessions stay in the database.
        app.preferences!!.edit().putBoolean(app.getString(R.string.synchronize_data_key), false).commit()
        val db = app.dbHelper!!
        // Reset disconnects the band, which ends the session. The extra second lets the save run
        // before anything is counted.
        fun play(seconds: Long) {
            DeviceMode.startMocking(app.assets.open("ecg_sample"), false, true, false)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
            DeviceMode.reset()   // the band goes off: the session ends and is saved
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // The collector is started before any play, so every sample reaches it.
        MeasurementCollector.instance.start()

        // Nobody signed in: nothing is saved.
        AuthManager.getInstance().logout()
        play(3)
        // With nobody signed in, three seconds of band data leaves VITALS empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(db.readableDatabase, "VITALS"))

        // 65 s: saved once the ECG passes 30000 samples, then the rest when the band goes off.
        AuthManager.getInstance().saveEmail("collector@example.com")
        play(65)
        MeasurementCollector.instance.stop()
        val rows = db.getUnsynchronizedMeasurements("collector@example.com", false, null, null, 10)
            .sortedBy { it.getStartDate() }
        assertEquals(2, rows.size)
        // The first row holds 30050 samples. It was saved in the middle of the recording, once the
        // ECG passed 30000 samples.
        assertEquals(30050, rows[0].getEcg()!!.size)
        // The second row holds the rest of the 65 s, saved when the band went off. The range
        // allows for where the disconnect falls.
        assertTrue(rows[1].getEcg()!!.size in 2000..2600)
        // The first row ends no later than the second one starts, so the two rows do not overlap
        // in time.
        assertTrue(rows[0].getEndDate()!! <= rows[1].getStartDate()!!)
        for (row in rows) {
            assertTrue(row.getPulse()!!.isNotEmpty() && row.getPulse()!!.all { it in 60..80 })
            // Every object temperature must lie between 33.8 and 34.2.
            assertTrue(row.getTemperatures()!!.all { it.`object` in 33.8f..34.2f })
        }
        // Only the first, longer row is required to have a respiration rate.
        assertTrue(rows[0].getRespirationRate()!!.isNotEmpty())
    }

    @Test
    fun touchingListenersHearContactBeginAsConnectedAndEndAsDisconnected() {
        val app = ApplicationProvider.getApplicationContext<CalbevoApplication>()
        val heard = ArrayList<String>()
        val listener = object : ConnectionListener {
            override fun onConnected() { heard += "connected" }
            override fun onDisconnected() { heard += "disconnected" }
        }
        // A touching listener hears contact events, not the Bluetooth link.
        CalbevoManager.getInstance().addTouchingListener(listener)
        DeviceMode.startMocking(app.assets.open("ecg_sample"), false, true, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        DeviceMode.reset()   // the band is taken off
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        CalbevoManager.getInstance().removeTouchingListener(listener)
        // Exactly one connected and then one disconnected event: contact began with the mock and
        // ended with the reset.
        assertEquals(listOf("connected", "disconnected"), heard)
    }

    @Test
    fun anOximeterListenerMayLeaveInsideItsCallback() {
        val heard = ArrayList<Int>()
        val once = object : FeatureStateManager.FeatureStateListener {
            // The listener removes itself during its own callback. notifyUpdate must allow this
            // without failing.
            override fun onUpdate(value: Int, type: Int) { heard += value; FeatureStateManager.getInstance().removeListener(this) }
            override fun onReset() {}
        }
        FeatureStateManager.getInstance().addListener(once)
        FeatureStateManager.getInstance().notifyUpdate(97, 0)
        // The second update is not delivered, so the removal took effect right away.
        FeatureStateManager.getInstance().notifyUpdate(96, 0)
        assertEquals(listOf(97), heard)
    }
}
