package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composer
import com.calbevo.covid19.examination.ExaminationViewModel

// Restarts the composable with its original arguments
internal class ExaminationScreenRecomposer(
    private val examination: ExaminationViewModel,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    /**
     * The value argument is ignored. The lowest bit of changed is set, so 4 becomes 5.
     */
    override fun invoke(composer: Composer, value: Int) {
        VitalsPanel(examination, composer, changed or 1)
    }
}
