/*
 * Packages clearing the MAC address remembered by PulsoxManager as a no-argument function object,
 * so it can be passed anywhere a () -> Unit callback is taken.
 */
package com.calbevo.covid19.examination.animation

import com.calbevo.covid19.examination.ExaminationViewModel
import com.calbevo.managers.PulsoxManager
import kotlin.jvm.internal.Lambda

internal class ClearLastMacAction(
    private val examinationData: ExaminationViewModel
) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * The only effect is clearing the last MAC address stored by PulsoxManager.
     */
    override fun invoke() {
        PulsoxManager.clearLastMac()
    }
}
