package com.calbevo.covid19.examination.animation

import androidx.compose.runtime.Composer
import com.calbevo.covid19.examination.ExaminationViewModel
import com.calbevo.covid19.examination.connection.ConnectionStateHolder

private class ExaminationBodyRecomposeLambda(
    private val viewModel: ExaminationViewModel,
    private val uiState: ConnectionStateHolder,
    private val changedFlags: Int,
) : (Composer?, Int) -> Unit {
    override fun invoke(p1: Composer?, p2: Int) {
        // Replays the prompt with the captured view model and connection state; the low bit forces
        // it to recompose.
        PulsoxPlacementPrompt(viewModel, uiState, p1, changedFlags or 0x1)
    }
}
