/*
 * Checks which screen the launcher screen hands over to. One flavour always goes to its fixed
 * first screen. The other goes to the login screen when signed out and to the dashboard once a
 * token is stored.
 */
package com.calbevo.activities.splash

import com.aidmed.BuildConfig
import com.calbevo.activities.login.LoginActivity
import com.calbevo.covid19.main.Covid19MainActivity
import com.calbevo.dashboard.DashboardActivity
import com.calbevo.managers.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun nextScreen(): String? {
        // setup runs the whole start-up lifecycle. The splash finishes at once, and the activity
        // it started names the next screen.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun launcherHandsOnToTheFlavoursFirstScreen() {
        if (BuildConfig.FLAVOR == "aidmed") {
            assertEquals(Covid19MainActivity::class.java.name, nextScreen())
        } else {
            AuthManager.getInstance().logout()
            assertEquals(LoginActivity::class.java.name, nextScreen())
            // A stored token alone is enough to send the user to the dashboard.
            AuthManager.getInstance().saveToken("token")
            assertEquals(DashboardActivity::class.java.name, nextScreen())
        }
    }
}
