package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composer
import com.calbevo.covid19.examination.ExaminationViewModel
import com.calbevo.dashboard.PairingController

// Restarts the composable with its original arguments
internal class DashboardContentRecomposer(
    private val examination: ExaminationViewModel,
    private val dashboard: PairingController,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    /**
     * The value argument is ignored. The lowest bit of changed is set, so 4 becomes 5 and 5 stays
     * 5.
     */
    override fun invoke(composer: Composer, value: Int) {
        AidmedStatusPanel(examination, dashboard, composer, changed or 1)
    }
}
