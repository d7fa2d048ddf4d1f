package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composer
import com.calbevo.covid19.examination.WearState2

internal class StatusRestartLambda(private val cannulaState: WearState2, private val changed: Int) :
    Function2<Composer<*>, Int, Unit> {
    override fun invoke(composer: Composer<*>, flags: Int) {
        // Uses the cannula state captured when this lambda was created, not a fresh one.
        CannulaHint(cannulaState, composer, changed or 1)
    }
}
