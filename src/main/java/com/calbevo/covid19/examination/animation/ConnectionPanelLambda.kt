/*
 * Wraps a PulsoxPanel call as a two-argument lambda, so that calling it with a Composer draws the
 * panel from the view model and connection holder given at construction.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composer
import com.calbevo.covid19.examination.ExaminationViewModel
import com.calbevo.covid19.examination.connection.ConnectionStateHolder
import kotlin.jvm.internal.Lambda

internal class ConnectionPanelLambda(
    private val examinationData: ExaminationViewModel,
    private val connectionHolder: ConnectionStateHolder,
    private val changedFlags: Int
) : Lambda<Any?>(2), Function2<Any, Any, Any?> {
    override fun invoke(p1: Any, p2: Any): Any? {
        val `$composer` = p1 as Composer
        (p2 as Number).toInt()
        // ORing with 0x1 always sets the lowest bit, so stored flags of 6 become 7.
        PulsoxPanel(examinationData, connectionHolder, `$composer`, changedFlags or 0x1)
        // Returns Unit as Any? to match the Function2 signature.
        return kotlin.Unit
    }
}
