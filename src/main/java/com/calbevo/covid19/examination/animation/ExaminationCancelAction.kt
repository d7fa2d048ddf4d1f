/*
 * A no-argument callback that, when invoked, asks the given examination view model to reconnect.
 */
package com.calbevo.covid19.examination.animation

import com.calbevo.covid19.examination.ExaminationViewModel

internal class ExaminationCancelAction(
    private val examination: ExaminationViewModel,
) : () -> Unit {
    override fun invoke() {
        examination.reconnect()
    }
}
