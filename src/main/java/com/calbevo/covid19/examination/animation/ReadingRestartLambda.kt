package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composer
import com.calbevo.covid19.examination.ExaminationFullState

internal class ReadingRestartLambda(private val state: ExaminationFullState, private val changed: Int) :
    Function2<Composer<*>, Int, Unit> {
    override fun invoke(composer: Composer<*>, flags: Int) {
        // Uses the state captured when this lambda was created, not a fresh one.
        SignalPanel(state, composer, changed or 1)
    }
}
