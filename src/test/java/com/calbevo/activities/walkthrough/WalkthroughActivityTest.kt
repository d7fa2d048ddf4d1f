/*
 * Walks the first-run walkthrough: three pages, then a location step that asks for the permission
 * and, with location off, opens the location settings. A last page's register button ends the
 * first run and opens registration over login. When opened from settings without login, the later
 * button on the location step closes it and the first run stays open.
 */
package com.calbevo.activities.walkthrough

import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import androidx.compose.ui.graphics.Color
import com.aidmed.R
import com.calbevo.AppStart
import com.calbevo.CalbevoApplication
import com.calbevo.activities.login.LoginActivity
import com.calbevo.activities.register.RegisterActivity
import com.calbevo.dashboard.textAndBackground
import com.calbevo.theme.ThemeTokens
import com.calbevo.ui.Screen
import com.calbevo.ui.Screen.next
import com.calbevo.ui.Screen.tap
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalkthroughActivityTest {

    private val app = RuntimeEnvironment.getApplication() as CalbevoApplication

    private fun WalkthroughActivity.shows(title: Int) = assertTrue(getString(title) in AppStart.texts(this))

    @Test
    fun pagesLeadThroughLocationToRegisterAndEndTheFirstRun() {
        // Location is off, so granting the permission leads to the location settings.
        shadowOf(app.getSystemService(LocationManager::class.java)!!).setLocationEnabled(false)
        val activity = Screen.start<WalkthroughActivity>()
        // The first run lasts until the register button is tapped.
        assertTrue(app.isFirstRun())
        activity.shows(R.string.walkthrough_page_1_title)
        // The white buttons' labels are drawn in the theme's primary colour, their content colour.
        assertEquals(ThemeTokens.colors.backgroundColor to Color.White, textAndBackground(activity.getString(R.string.walkthrough_continue_button)))
        tap(activity, R.string.walkthrough_continue_button)
        activity.shows(R.string.walkthrough_page_2_title)
        tap(activity, R.string.walkthrough_continue_button)
        activity.shows(R.string.walkthrough_page_3_title)

        // The permission is asked; granted with location off, its settings open.
        tap(activity, R.string.walkthrough_enable_location_button)
        // The request the screen made is answered as if the user granted every permission.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        Screen.settle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        activity.shows(R.string.walkthrough_page_4_title)
        // Page 4 repeats the label colour check on its register button.
        assertEquals(ThemeTokens.colors.backgroundColor to Color.White, textAndBackground(activity.getString(R.string.walkthrough_button_register)))

        tap(activity, R.string.walkthrough_button_register)
        assertFalse(app.isFirstRun())
        assertEquals(RegisterActivity::class.java.name, next(activity))
        assertEquals(LoginActivity::class.java.name, next(activity)) // under the registration
        assertTrue(activity.isFinishing)
    }

    @Test
    fun openedFromSettingsMaybeLaterOnLocationEndsIt() {
        // A canLogin value of false is how settings opens it.
        val activity = Screen.start<WalkthroughActivity>(WalkthroughActivity.createIntent(app, canLogin = false))
        tap(activity, R.string.walkthrough_continue_button)
        tap(activity, R.string.walkthrough_continue_button)
        // Maybe later on the location page finishes the screen without ending the first run.
        tap(activity, R.string.maybe_later)
        assertTrue(activity.isFinishing)
        assertTrue(app.isFirstRun())
    }
}
