/*
 * Ends the examination by clearing the view model held on CalbevoMeasurementsService, stopping
 * that service and finishing the activity. Because the model is cleared, the next onCreate builds
 * a fresh one.
 */
package com.calbevo.covid19.examination

import android.content.Intent
import com.calbevo.services.measurements.CalbevoMeasurementsService

class StopServiceAction(
    private val activity: ExaminationActivity
) : () -> Unit {
    override fun invoke() {
        activity.apply {
            CalbevoMeasurementsService.clearExaminationViewModel()
            stopService(Intent(CalbevoMeasurementsService.createIntent(this)))
            finish()
        }
    }
}
