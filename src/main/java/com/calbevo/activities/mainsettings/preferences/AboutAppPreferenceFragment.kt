/*
 * Shows the about-app page and turns taps on its privacy policy, information and label entries
 * into presenter calls; MainSettingsFragment supplies the presenter through setPresenter.
 */
package com.calbevo.activities.mainsettings.preferences

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.calbevo.CalbevoApplication
import com.calbevo.activities.mainsettings.MainSettingsPresenter
import com.aidmed.R

class AboutAppPreferenceFragment : PreferenceFragmentCompat() {

    private var presenter: MainSettingsPresenter? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_about_app)
        // When appFlavor is 1 the label entry is hidden; a missing key makes findPreference return
        // null, and nothing changes.
        if (CalbevoApplication.appFlavor == 1)
            findPreference<Preference>(resources.getString(R.string.label_key))?.isVisible =
                false
    }

    fun setPresenter(presenter: MainSettingsPresenter): Unit {
        this.presenter = presenter
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {

        // Keys are compared against string resources; with no presenter set, a tap gets only the
        // default handling below.
        if (preference.key == getString(R.string.privacy_policy_key)) presenter?.openPrivacyPolicy()
        else if (preference.key == getString(R.string.information_key)) presenter?.openWalkthrough()
        else if (preference.key == getString(R.string.label_key)) presenter?.openLabel()

        return super.onPreferenceTreeClick(preference)
    }
}
