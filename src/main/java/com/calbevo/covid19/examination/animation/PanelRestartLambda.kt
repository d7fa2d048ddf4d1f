package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composer
import com.calbevo.covid19.examination.ExaminationViewModel

internal class PanelRestartLambda(private val viewModel: ExaminationViewModel, private val changed: Int) :
    Function2<Composer<*>, Int, Unit> {
    override fun invoke(composer: Composer<*>, flags: Int) {
        // NasalCannulaPanel is re-run with the captured view model and the stored flags with bit 0
        // set.
        NasalCannulaPanel(viewModel, composer, changed or 1)
    }
}
