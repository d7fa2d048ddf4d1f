/*
 * Shows the notification preference page from XML and logs the key of each tapped entry at debug
 * level, tagged with the class's simple name; no other tap handling is added.
 */
package com.calbevo.activities.mainsettings.preferences

import android.os.Bundle
import android.util.Log
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.aidmed.R

class NotificationsPreferenceFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_notifications)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Entries with a null key are not logged.
        preference.key?.let {
            Log.d(NotificationsPreferenceFragment::class.java.simpleName, it)
        }
        return super.onPreferenceTreeClick(preference)
    }
}
