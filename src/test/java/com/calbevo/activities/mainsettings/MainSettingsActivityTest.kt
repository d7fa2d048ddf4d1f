/*
 * Drives the settings screen. A root page swaps child pages into one container, the toolbar title
 * follows the page, and back steps to the root and then out. Three settings pages are checked for
 * their effects on preferences, the dashboard's temperature text and the synchronization manager.
 * The page helpers read the settings fragment's child fragment manager, so every check looks at
 * the page actually shown. The last test rebuilds the screen from saved state to check that the
 * page and the back stack survive.
 */
package com.calbevo.activities.mainsettings

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.appcompat.widget.Toolbar
import com.aidmed.R
import com.calbevo.AppStart
import com.calbevo.CalbevoApplication
import com.calbevo.activities.mainsettings.preferences.*
import com.calbevo.activities.mainsettings.sync.SyncSettingsFragment
import com.calbevo.activities.privacypolicy.PrivacyPolicyActivity
import com.calbevo.activities.syncstatus.SyncStatusActivity
import com.calbevo.dashboard.temperature.temperatureRow
import com.calbevo.managers.AuthManager
import com.calbevo.managers.SynchronizationState
import com.calbevo.managers.SynchronizationManager
import com.calbevo.ui.Screen
import com.calbevo.ui.Screen.next
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp") // all rows of the root page in sight
class MainSettingsActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a freshly started screen.
     */
    private val activity = Screen.start<MainSettingsActivity>()
    private val app = activity.application as CalbevoApplication

    /**
     * The pages live one level down: the fragment in contentFrame holds them in its own child
     * manager, under contentSetting.
     */
    private fun page() = activity.supportFragmentManager.findFragmentById(R.id.contentFrame)!!
        .childFragmentManager.findFragmentById(R.id.contentSetting)

    private fun title() = activity.findViewById<Toolbar>(R.id.toolbarSettings)!!.title.toString()

    private fun tap(row: Int) = Screen.tapRow(activity, activity.getString(row))

    @Test
    fun pagesAreSwappedInPlaceAndBackLeadsToTheRootThenOut() {
        assertTrue(page() is RootPreferenceFragment)
        // mapOf keeps insertion order, so rows are opened in the order listed, and each is
        // followed by a back press.
        mapOf(
            R.string.notifications_settings to NotificationsPreferenceFragment::class.java,
            R.string.units_dates_settings to UnitsDatesPreferenceFragment::class.java,
            R.string.permissions to PermissionsPreferenceFragment::class.java,
            R.string.synchronization_settings to SyncSettingsFragment::class.java,
            R.string.about_app to AboutAppPreferenceFragment::class.java,
        ).forEach { (title, type) ->
            tap(title)
            assertTrue(type.isInstance(page()))
            assertEquals(activity.getString(title), title())
            if (title == R.string.synchronization_settings) {
                shadowOf(activity).clickMenuItem(R.id.list)
                assertEquals(SyncStatusActivity::class.java.name, next(activity))
            }
            if (title == R.string.about_app) {
                tap(R.string.privacy_policy)
                // With flavour 1 the policy opens in an app screen; otherwise it opens through a
                // view intent.
                if (CalbevoApplication.appFlavor == 1) assertEquals(PrivacyPolicyActivity::class.java.name, next(activity))
                else assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
                tap(R.string.pref_information_title)
                // The information row opens a screen whose login extra is false. The default of
                // true makes a missing extra fail the check.
                assertFalse(shadowOf(activity).nextStartedActivity.getBooleanExtra("ARG_CAN_LOGIN", true))
            }
            activity.onBackPressed()
            Screen.settle()
            assertTrue(page() is RootPreferenceFragment)
            assertEquals(activity.getString(R.string.settings), title())
        }
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fahrenheitPersistsAndTheDashboardShowsIt() {
        assertFalse(app.isTemperatureFahrenheit)
        tap(R.string.units_dates_settings)
        tap(R.string.pref_temperature_unit_title)
        // This is the default preference file, the package name plus "_preferences", opened in
        // private mode.
        assertTrue(app.getSharedPreferences(app.packageName + "_preferences", 0)
            .getBoolean(app.getString(R.string.temperature_unit_key), false))
        assertTrue(app.isTemperatureFahrenheit)

        val screen = Screen.start<ComponentActivity>()
        // The dashboard's row is composed into a bare activity. 36.6 °C is 36.6 × 9/5 + 32 = 97.88
        // °F, shown rounded as "98".
        screen.setContent { temperatureRow(temperature = 36.6f) }
        Screen.settle()
        assertEquals(listOf("98", "°F"), AppStart.texts(screen))
    }

    @Test
    fun syncSettingsAreForwardedToTheSynchronizationManager() {
        AuthManager.getInstance().logout()
        val manager = SynchronizationManager.getInstance()
        var state: SynchronizationState? = null
        val listener = object : SynchronizationManager.SynchronizationListener {
            // Keeps only the latest state the manager reports.
            override fun onSyncStateChanged(s: SynchronizationState, syncFailed: Boolean, syncing: Boolean) { state = s }
            override fun onSessionSynchronized() = Unit
        }
        manager.addListener(listener)
        try {
            tap(R.string.synchronization_settings)
            fun toggle(label: Int): SynchronizationState? {
                Screen.tap(activity, label)
                // toggle reads the state right after requestTick, so the listener must have been
                // called by then.
                manager.requestTick()
                return state
            }
            // Sync off gives Disabled, sync back on gives Synced, and wifi-only on a mobile
            // network gives Disabled again.
            assertEquals(SynchronizationState.Disabled, toggle(R.string.synchronize_data))
            assertEquals(SynchronizationState.Synced, toggle(R.string.synchronize_data))
            assertEquals(SynchronizationState.Disabled, toggle(R.string.synchronize_data_only_with_wifi)) // Robolectric's network is mobile
            // The flag is read through reflection from the private field.
            val keepLocal = SynchronizationManager::class.java.getDeclaredField("keepLocalData").apply { isAccessible = true }
            assertFalse(keepLocal.getBoolean(manager))
            toggle(R.string.keep_local_data)
            assertTrue(keepLocal.getBoolean(manager))
        } finally {
            // The manager comes from getInstance and outlives this test, so the listener is
            // removed even when an assertion fails.
            manager.removeListener(listener)
        }
    }

    @Test
    fun aTurnedScreenKeepsItsPageAndItsRootPageStillOpensPages() {
        fun pages(a: MainSettingsActivity) = a.supportFragmentManager.findFragmentById(R.id.contentFrame)!!.childFragmentManager
        /** Opens the screen, runs steps on it, then builds it again from its saved state, as a turn does. */
        fun turned(steps: (MainSettingsActivity) -> Unit): MainSettingsActivity {
            val first = Robolectric.buildActivity(MainSettingsActivity::class.java).setup()
            Screen.settle()
            steps(first.get())
            val state = Bundle()
            // State is saved between stop and destroy, the order a configuration change follows,
            // and the new activity is set up from that bundle.
            first.pause().stop().saveInstanceState(state).destroy()
            return Robolectric.buildActivity(MainSettingsActivity::class.java).setup(state).get().also { Screen.settle() }
        }
        var entries = 0
        val onPage = turned {
            Screen.tapRow(it, it.getString(R.string.notifications_settings))
            // Back stack depth just before the turn; it must come back unchanged.
            entries = pages(it).backStackEntryCount
        }
        assertTrue(pages(onPage).findFragmentById(R.id.contentSetting) is NotificationsPreferenceFragment)
        assertEquals(entries, pages(onPage).backStackEntryCount)

        // A screen turned while on its root page must still swap pages when a row is tapped.
        val onRoot = turned { }
        Screen.tapRow(onRoot, activity.getString(R.string.about_app))
        assertTrue(pages(onRoot).findFragmentById(R.id.contentSetting) is AboutAppPreferenceFragment)
    }
}
