/*
 * Shows the top-level settings list and turns a tap on one of its entries into the matching
 * presenter call, which MainSettingsPresenterImpl turns into a sub-page or another screen.
 */
package com.calbevo.activities.mainsettings.preferences

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.calbevo.CalbevoApplication
import com.calbevo.activities.mainsettings.MainSettingsPresenter
import com.aidmed.R

class RootPreferenceFragment : PreferenceFragmentCompat() {

    private var presenter: MainSettingsPresenter? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_root)
        // When appFlavor is 1 the keep-screen-on entry is hidden; a missing key leaves
        // findPreference null and is a no-op.
        if (CalbevoApplication.appFlavor == 1)
            findPreference<Preference>(resources.getString(R.string.keep_screen_on_key))?.isVisible =
                false
    }

    fun setPresenter(presenter: MainSettingsPresenter): Unit {
        this.presenter = presenter
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {

        // Branch conditions are resource strings compared with equals, and the first match wins. A
        // null or unknown key, or a missing presenter, does nothing here.
        when (preference.key) {
            getString(R.string.notification_settings_key) -> presenter?.openNotifications()
            getString(R.string.synchronization_settings_key) -> presenter?.openSynchronization()
            getString(R.string.units_dates_settings_key) -> presenter?.openUnitsDates()
            getString(R.string.permissions_settings_key) -> presenter?.openPermissions()
            getString(R.string.support_key) -> presenter?.openSupport()
            getString(R.string.about_app_key) -> presenter?.openAboutApp()
        }

        return super.onPreferenceTreeClick(preference)
    }
}
