package com.calbevo.covid19.examination

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

private class StateLabelContent(private val viewModel: ExaminationViewModel) :
    @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        // The label follows the examination type; the when is exhaustive, so every new type needs
        // a label here.
        val label = when (viewModel.examinationType) {
            ExaminationType.Synchronization -> "Przerwij"
            ExaminationType.Examination -> "Zako\u0144cz"
        }

        Text(
            text = label,
        )
    }
}
