/*
 * Drives the update screen against its own server process. The first download fails because the
 * offered file does not exist yet. After the file is written, a retry downloads it and hands it to
 * the installer.
 */
package com.calbevo.activities.app_update

import android.content.Intent
import com.calbevo.AppStart
import com.calbevo.ui.Screen
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class AppUpdateActivityTest {

    @Test
    fun downloadsTheNewerApkForTheInstallerAndRetriesAfterAFailure() {
        // A server of its own offering version 9, whose file is missing at first.
        val apk = File(Files.createTempDirectory("apk").toFile(), "calbevo-9.apk")
        // The file is named but not created, so the server offers version 9 while a download of it
        // fails.
        val stub = server.StubServer.start("--quiet", "--apk", apk.path, "--latest-version", "9")
        try {
            // The version check goes to this test's own server through the base override, and its
            // answer supplies the download URL the screen is opened with.
            val url = Screen.call("GET", "api/download/version/check/1.0", base = "http://127.0.0.1:${stub.port()}/")["url"].asString
            val activity = Screen.start<AppUpdateActivity>(Intent(RuntimeEnvironment.getApplication(),
                AppUpdateActivity::class.java).putExtra("ARG_DOWNLOAD_URL", url))
            Screen.tap(activity, "Aktualizuj")
            Screen.until("the failure") { "Spróbuj ponownie" in AppStart.texts(activity) }

            // 4096 bytes counting 0, 1, … 127 and then wrapping to -128, so a truncated or
            // reordered copy fails the array comparison.
            val bytes = ByteArray(4096) { it.toByte() }
            apk.writeBytes(bytes)
            Screen.tap(activity, "Spróbuj ponownie")
            Screen.until("the installer") { shadowOf(activity).peekNextStartedActivity() != null }
            // Peeking above only waits; this call takes the intent off the queue so it can be
            // checked.
            val install = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals(activity.packageName + ".provider", install.data?.authority)
            assertArrayEquals(bytes, File(activity.getExternalFilesDir(null), "aidmed.apk").readBytes())
        } finally {
            stub.stop()
        }
    }
}
