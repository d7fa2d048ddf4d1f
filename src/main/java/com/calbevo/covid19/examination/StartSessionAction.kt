package com.calbevo.covid19.examination

private class StartSessionAction(private val viewModel: ExaminationViewModel) : () -> Unit {
    override fun invoke() {
        // Only marks the display as ready through the view model.
        viewModel.setDisplayReady(true)
    }
}
