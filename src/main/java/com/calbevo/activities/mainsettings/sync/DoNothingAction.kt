package com.calbevo.activities.mainsettings.sync

/**
 * A no-op action that does not depend on the view model.
 */
object DoNothingAction: () -> Unit {
    /**
     * As an object, every caller shares this single instance.
     */
    override fun invoke() {
    }
}
