/*
 * Checks that CalbevoLogger uploads a dump message from a band and tells the band to clear its log
 * only when the server accepts the upload. The band is a dynamic proxy of ICalbevo that records
 * every send and answers a fixed serial number. First the test runs with a saved email and token,
 * then again after logout.
 */
package com.calbevo.managers

import com.calbevo.sdk.communication.ICalbevo
import com.calbevo.ui.Screen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CalbevoLoggerTest {

    @Test
    fun theBandsLogIsUploadedThenClearedOnTheBandOnlyWhenTheServerTookIt() {
        val (email, token) = Screen.newUser("log", "secret", logIn = true)
        AuthManager.getInstance().saveEmail(email)
        AuthManager.getInstance().saveToken(token)
        val sent = ArrayList<String>()
        // The proxy records the first argument of every send, returns the serial for
        // getSerialNumber, and returns null for any other method.
        val band = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ICalbevo::class.java)) { _, method, args ->
            if (method.name == "send") sent.add(args[0] as String)
            if (method.name == "getSerialNumber") "3435470A" else null
        } as ICalbevo
        val logger = CalbevoLogger()

        logger.onMessageReceived(band, "Dump", "flash line 1")
        // Upload and reply are asynchronous, so the test waits until a command reaches the band.
        Screen.until("dump clear") { sent.isNotEmpty() }
        assertEquals(listOf("dump clear"), sent)

        // Signed out, the server refuses the log: the band keeps it.
        AuthManager.getInstance().logout()
        logger.onMessageReceived(band, "Dump", "flash line 2")
        // Three settles give the refused upload time to finish. The list then still holds only the
        // first clear.
        repeat(3) { Screen.settle() }
        assertEquals(listOf("dump clear"), sent)
    }
}
