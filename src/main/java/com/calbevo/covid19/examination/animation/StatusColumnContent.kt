package com.calbevo.covid19.examination.animation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.x0
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calbevo.covid19.examination.ExaminationFullState
import com.calbevo.covid19.examination.WearState2
import com.calbevo.theme.ThemeTokens

internal class StatusColumnContent(
    private val state: x0<ExaminationFullState>
) : Function2<Composer<*>, Int, Unit> {
    override fun invoke(composer: Composer<*>, changed: Int) {
        // 11 masks bits 0, 1 and 3. The body is skipped only when those bits equal 2 and the
        // composer allows skipping.
        if (((changed and 11) xor 2) != 0 || !composer.skipping) {
            Column(
                modifier = Modifier
                    .background(
                        color = ThemeTokens.getOutlineColor(composer)
                    )
                    .padding(vertical = 12.dp)

            ) {
                AirflowRow(composer, 0)
                // SignalPanel is shown only for WearOn; every other cannula state shows
                // CannulaHint instead.
                if (state.value.nasalCannulaState == WearState2.WearOn) SignalPanel(
                    state = state.value,
                    composer,
                    8
                )
                else CannulaHint(cannulaState = state.value.nasalCannulaState, composer, 0)
            }
        } else {
            // Skipping keeps the content emitted by the previous composition.
            composer.skipToGroupEnd()
        }

    }

}
