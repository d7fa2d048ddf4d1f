/*
 * Shows the permissions page and answers a tap on its location, notification or Bluetooth entry by
 * opening the matching system settings screen. Other entries get only the default handling.
 */
package com.calbevo.activities.mainsettings.preferences

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.aidmed.R

class PermissionsPreferenceFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_permissions)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {

        // Each branch compares the tapped key with a string resource, and the first match decides
        // which settings screen to build.
        val intent: Intent? = if (preference.key == getString(R.string.location_settings_key)) {
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        } else if (preference.key == getString(R.string.intelligent_notifications_settings_key)) {
            // Per-channel notification settings need API 26 (Android O). This opens this app's
            // settings for one fixed channel ID in a new task; on older versions the value is null
            // and nothing starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context?.packageName)
                    .putExtra(Settings.EXTRA_CHANNEL_ID, "calbevo_channel_with_sound")
            } else {
                null
            }
        } else if (preference.key == getString(R.string.bluetooth_settings_key)) {
            Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        } else {
            null
        }

        intent?.let { startActivity(it) }

        // Returns the default result whether or not a settings screen was started.
        return super.onPreferenceTreeClick(preference)
    }
}
