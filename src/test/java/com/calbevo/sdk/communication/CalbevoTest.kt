/*
 * Checks three parts of the band SDK. Calbevo's firmware query goes to a local StubServer that
 * serves files from a temporary folder, and its answers go through CalbevoManager to
 * UpdateManager's firmware callback. SdkVersion compares versions that contain non-numeric parts.
 * CalbevoSDK.checkBluetooth counts a fine-location permission granted before the check as
 * sufficient. The callback may run on another thread, so answers go through a blocking queue that
 * is polled with a timeout.
 */
package com.calbevo.sdk.communication

import android.Manifest
import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import com.calbevo.listeners.device.StatusListener
import com.calbevo.managers.CalbevoBluetoothManager
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.UpdateManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CalbevoTest {

    @Test
    fun firmwareInformationAndDownloadFromTheFirmwareServer() {
        // Each version-named .bin file in the folder is a firmware the server can list and serve.
        val firmware = Files.createTempDirectory("firmware")
        Files.write(firmware.resolve("2.3.1.bin"), byteArrayOf(1, 2, 3, 4))
        val server = StubServer.start("--quiet", "--firmware-dir", firmware.toString())
        val url = "http://127.0.0.1:${server.port()}/api/firmwares"
        val answers = LinkedBlockingQueue<Pair<Boolean, String>>()
        UpdateManager.addFirmwareCallback(object : StatusListener {
            override fun onStatus(updatable: Boolean, version: String) { answers.add(updatable to version) }
        })
        // A band's SDK object, its answers going to CalbevoManager as on a connected band.
        val calbevo = Calbevo(CalbevoGattCallback(null))
        calbevo.setInternalDelegate(CalbevoManager.getInstance())

        calbevo.requestForFirmwareInfo(url)
        // Version 2.3.1 is reported as updatable. The poll waits up to ten seconds and returns
        // null if no answer comes.
        assertEquals(true to "2.3.1", answers.poll(10, TimeUnit.SECONDS))
        // Fetching the version under the same URL returns the file's bytes unchanged.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), URL("$url/2.3.1").readBytes())

        // A minor version past Calbevo.MAX_MINOR is reported, not offered.
        Files.write(firmware.resolve("2.5.0.bin"), byteArrayOf(5))
        calbevo.requestForFirmwareInfo(url)
        // Once 2.5.0 is added, the newest version is reported but flagged as not updatable.
        assertEquals(false to "2.5.0", answers.poll(10, TimeUnit.SECONDS))
        // The server is stopped only at the end. If an assertion fails first, it is left running.
        server.stop()
    }

    @Test
    fun versionsWithANonNumericPartCompareItAsZero() {
        // The non-numeric x counts as 0, so 2.x equals 2.0.
        assertEquals(SdkVersion("2.0"), SdkVersion("2.x"))
        // The beta suffix does not make 2.2.1-beta compare above 2.2.1, so 2.2.2 is still greater.
        assertEquals(1, SdkVersion("2.2.2").compareTo(SdkVersion("2.2.1-beta")))
    }

    @Test
    fun aLocationPermissionHeldBeforeTheCheckCountsAsSufficient() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The permission is granted before checkBluetooth runs, so the check finds it already
        // held.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val sdk = CalbevoSDK(ApplicationProvider.getApplicationContext(), CalbevoBluetoothManager.getInstance()!!)
        sdk.checkBluetooth(activity)
        assertTrue(sdk.getSufficientPermissionsGranted())
    }
}
