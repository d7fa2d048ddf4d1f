/*
 * Preference that shows the build's version name and code in the bound info text, and in
 * non-release builds opens MockManagerDialog on every seventh click.
 */
package com.calbevo.view

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import app.mock.MockManagerDialog
import com.aidmed.BuildConfig
import com.aidmed.R

class CustomInfoVersionPreference(context: Context, attrs: AttributeSet?) :
    CustomInfoPreference(context, attrs) {

    private var clickCount = 0

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val text = context.resources.getString(
            R.string.calbevo_app_version,
            BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")"
        )
        infoTextSettings?.text = text
    }

    override fun onInfoClicked() {
        if (BuildConfig.BUILD_TYPE != "release") {
            // Rebinding never resets this per-instance counter; clicks 1 to 6 only count, and the
            // seventh resets it to 0 and shows the dialog.
            clickCount++;
            if (clickCount == 7) {
                clickCount = 0;
                MockManagerDialog(context).show()
            }
        }
    }
}
