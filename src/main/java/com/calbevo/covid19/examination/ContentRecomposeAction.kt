/*
 * When invoked, renders the connection status message from the stored view model and UI state.
 */
package com.calbevo.covid19.examination

import androidx.compose.runtime.Composer

private class ContentRecomposeAction(
    private val viewModel: ExaminationViewModel,
    private val uiState: ExaminationInfo,
    private val changedFlags: Int,
) : (Composer?, Int) -> Unit {
    override fun invoke(p1: Composer?, p2: Int) {
        // Ignores p2; the stored flags are passed on with bit 0 set.
        ConnectionStatusMessage(viewModel, uiState, p1, changedFlags or 0x1)
    }
}
