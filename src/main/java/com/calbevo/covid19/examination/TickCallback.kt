package com.calbevo.covid19.examination

import com.calbevo.services.measurements.CalbevoMeasurementsService

/**
 * Forwards the given value to the measurements service's update callback, if one is set.
 */
internal object TickCallback : (Int?) -> Unit {
    /**
     * Passes null through unchanged; nothing runs when no callback is set.
     */
    override fun invoke(progress: Int?) {
        CalbevoMeasurementsService.updateCallback?.invoke(progress)
    }

}
