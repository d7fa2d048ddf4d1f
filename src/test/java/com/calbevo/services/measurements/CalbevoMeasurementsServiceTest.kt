/*
 * Follows the text of the measurement service's foreground notification as the mocked band
 * connects, changes wear state and disconnects. It also checks that a second, alert notification
 * appears when the band is lost and that destroying the service removes the first one. Each read
 * first idles the main looper for one second, so posted updates have run.
 */
package com.calbevo.services.measurements

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.mock.DeviceMode
import app.mock.FakeCalbevo
import com.aidmed.R
import com.calbevo.AppStart
import com.calbevo.CalbevoApplication
import com.calbevo.managers.CalbevoManager
import com.calbevo.sdk.communication.WearState
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CalbevoMeasurementsServiceTest {

    @Test
    fun notificationFollowsTheBandsConnectionAndWear() {
        // A stub must be running because the service sends the app's log when it ends.
        AppStart.stub   // the service sends the app's log when it ends
        val app = ApplicationProvider.getApplicationContext<CalbevoApplication>()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The helper idles first, then reads EXTRA_TEXT of the notification with this id. It
        // returns null if that notification is gone.
        fun text(id: Int = 35776): String? {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            return notifications.getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
        }
        val service = Robolectric.buildService(CalbevoMeasurementsService::class.java,
            CalbevoMeasurementsService.createIntent(app)).create().startCommand(0, 1)
        // Before any band is mocked, the text is not connected.
        assertEquals(app.getString(R.string.not_connected), text())

        DeviceMode.startMocking(app.assets.open("ecg_sample"), false, true, false)
        assertEquals(app.getString(R.string.calbevo_wear_on), text())
        // Each wear state reported for FakeCalbevo must replace the text with its own string.
        for ((state, shown) in listOf(WearState.loose to R.string.calbevo_loose,
                WearState.placedUpsideDown to R.string.calbevo_upside_down, WearState.detached to R.string.wear_calbevo)) {
            CalbevoManager.getInstance().wearStateDidChange(FakeCalbevo, state)
            assertEquals(app.getString(shown), text())
        }

        // The band is lost: the service shows it, and NotificationHelper alerts with a sound.
        DeviceMode.reset()
        assertEquals(app.getString(R.string.not_connected), text())
        // This second id holds the alert notification, which shows the same text.
        assertEquals(app.getString(R.string.not_connected), text(35777))

        service.destroy()
        // Destroying the service removes its notification.
        assertNull(text())
    }
}
