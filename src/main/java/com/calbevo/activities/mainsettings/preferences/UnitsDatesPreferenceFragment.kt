/*
 * Shows the units and dates preference page from XML, with the library's default tap handling and
 * no presenter link.
 */
package com.calbevo.activities.mainsettings.preferences

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.aidmed.R

class UnitsDatesPreferenceFragment : PreferenceFragmentCompat() {

    /**
     * Only loads the XML; the page has no tap override, so no code here reacts when its entries
     * change.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_units_dates)
    }
}
