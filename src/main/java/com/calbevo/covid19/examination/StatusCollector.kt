/*
 * Receives login IdDocument values for ExaminationActivity; only NoDocument triggers a Bluetooth
 * recheck, and every other value is ignored.
 */
package com.calbevo.covid19.examination

import com.calbevo.covid19.main.IdDocument
import kotlinx.coroutines.flow.FlowCollector

class StatusCollector(
    private val activity: ExaminationActivity
) : FlowCollector<IdDocument> {
    override suspend fun emit(value: IdDocument) {
        if (value == IdDocument.NoDocument) {
            activity.refreshBluetooth()
        }
    }
}
