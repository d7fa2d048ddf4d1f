/*
 * Fills ExaminationView with the activity's view model, connection helper and dashboard, plus stop
 * and back-press actions bound to the activity.
 */
package com.calbevo.covid19.examination

import androidx.compose.runtime.Composable

// Root content composed by ExaminationActivity
internal class ExaminationScreenContent(private val activity: ExaminationActivity) {

    /**
     * As an operator invoke, an instance is called like a composable function.
     */
    @Composable
    operator fun invoke() {
        val viewModel = activity.viewModel
        ExaminationView(
            viewModel = viewModel,
            connectionHelper = activity.connectionHelper,
            dashboard = activity.dashboard,
            stopServiceAction = StopServiceAction(activity),
            backPressAction = BackPressAction(activity),
            activity = activity,
        )
    }
}
