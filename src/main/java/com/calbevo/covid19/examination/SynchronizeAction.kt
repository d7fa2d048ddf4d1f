/*
 * When invoked, asks the shared synchronization manager instance to request a tick.
 */
package com.calbevo.covid19.examination

import com.calbevo.managers.SynchronizationManager

private class SynchronizeAction(private val viewModel: ExaminationViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.run {
            SynchronizationManager.getInstance().requestTick()
        }
    }
}
