/*
 * Base preference that binds its row view with ButterKnife on each bind, filling infoTextSettings,
 * and sends every preference click to the subclass's onInfoClicked, reporting it handled.
 */
package com.calbevo.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import butterknife.BindView
import butterknife.ButterKnife
import com.aidmed.R

abstract class CustomInfoPreference(context: Context, attrs: AttributeSet?) :
    Preference(context, attrs) {

    @BindView(R.id.infoTextSettings)
    @JvmField
    var infoTextSettings: TextView? = null

    protected abstract fun onInfoClicked()

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // infoTextSettings stays null until the first bind has run.
        ButterKnife.bind(this, holder.itemView)

        this.setOnPreferenceClickListener {
            onInfoClicked()
            true
        }
    }
}
