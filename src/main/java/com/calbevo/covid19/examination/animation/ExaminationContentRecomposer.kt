package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composer
import com.calbevo.covid19.examination.ExaminationFullState

// Restarts the composable with its original arguments
internal class ExaminationContentRecomposer(
    private val examination: ExaminationFullState,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    /**
     * The value argument is ignored. The lowest bit of changed is set, so 4 becomes 5.
     */
    override fun invoke(composer: Composer, value: Int) {
        AidmedHeader(examination, composer, changed or 1)
    }
}
