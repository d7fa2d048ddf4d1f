/*
 * Checks the app's broadcast receivers under Robolectric. The token test stores a token, gives the
 * app and a companion package signatures, sends token requests and reads the token broadcasts the
 * app sends back. The listener test adds and removes a connectivity listener around connectivity
 * broadcasts.
 */
package com.calbevo.connectivity

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import com.calbevo.CalbevoApplication
import com.calbevo.managers.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ConnectivityReceiversTest {
    private val app = ApplicationProvider.getApplicationContext<CalbevoApplication>()

    private fun send(action: String) {
        app.sendBroadcast(Intent(action))
        // Idles the main looper so the receiver runs before the test reads the broadcasts or the
        // listener calls.
        ShadowLooper.idleMainLooper()
    }

    private fun tokensSent() = shadowOf(app).broadcastIntents.filter { it.action == "com.calbevo.api.TOKEN" }

    private fun companion(signature: String) = PackageInfo().apply {
        packageName = "com.calbevo.aidlabfitness"
        signatures = arrayOf(Signature(signature))
    }

    @Test
    fun theTokenGoesOnlyToTheCompanionSignedWithTheAppsKeyOnARequestThatHoldsThePermission() {
        AuthManager.getInstance().saveToken("t0ken")
        val packages = shadowOf(app.packageManager)
        // Gives the app's own package the same signature as the companion installed next, and the
        // reply depends on that match.
        packages.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0a0b"))
        packages.installPackage(companion("0a0b"))

        // A sender without the permission is not heard.
        send("com.calbevo.api.TOKEN_REQUEST")
        assertTrue(tokensSent().isEmpty())

        // The sender here is the app itself, so granting it the permission makes the request come
        // from a holder.
        shadowOf(app).grantPermissions(CalbevoApplication.TOKEN_REQUEST_PERMISSION)
        send("com.calbevo.api.TOKEN_REQUEST")
        assertEquals("t0ken", tokensSent().single().getStringExtra("token"))
        assertEquals("com.calbevo.aidlabfitness", tokensSent().single().component!!.packageName)

        // Another app under the companion's name, signed with another key, gets nothing.
        packages.deletePackage("com.calbevo.aidlabfitness")
        packages.installPackage(companion("0c0d"))
        send("com.calbevo.api.TOKEN_REQUEST")
        // The count is still one: the earlier reply stays in the list, and this request adds none.
        assertEquals(1, tokensSent().size)
    }

    @Test
    fun connectivityChangesReachTheListenersAdded() {
        val heard = ArrayList<Boolean>()
        val listener = ConnectivityReceiver.ConnectivityListener { heard.add(it) }
        ConnectivityReceiver.getInstance().addListener(listener)
        send(ConnectivityManager.CONNECTIVITY_ACTION)
        ConnectivityReceiver.getInstance().removeListener(listener)
        send(ConnectivityManager.CONNECTIVITY_ACTION)
        // Only the broadcast sent before removal reached the listener.
        assertEquals(1, heard.size)
    }
}
