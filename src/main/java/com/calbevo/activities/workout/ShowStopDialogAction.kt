/*
 * Click handler that opens the stop-workout confirmation by setting showStopDialog to true.
 */
package com.calbevo.activities.workout

internal class ShowStopDialogAction(private val viewModel: WorkoutViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.showStopDialog.value = true
    }
}
