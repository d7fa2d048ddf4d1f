package com.calbevo.activities.profile.compose

import androidx.compose.runtime.Composer
import com.calbevo.activities.profile.ProfileViewModel

/**
 * Keeps the view model and original flags so the header can be run again with the same inputs.
 */
internal class ProfileScreenRedraw(private val viewModel: ProfileViewModel, private val changedFlags: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Re-runs the header with the force bit set in its changed flags
        header(viewModel, composer, changedFlags or 1)
    }
}
