/*
 * Flips the keep-local flag and then saves it; saving first would store the old value.
 */
package com.calbevo.activities.mainsettings.sync

class ToggleKeepLocalAction(private val viewModel: SyncSettingsViewModel): () -> Unit {
    override fun invoke() {
        viewModel.keepLocalState.value = !viewModel.keepLocalState.value
        viewModel.saveKeepLocal()
    }
}
