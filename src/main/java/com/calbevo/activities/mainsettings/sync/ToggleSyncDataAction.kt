/*
 * Flips the sync-data flag and then saves it; saving first would store the old value.
 */
package com.calbevo.activities.mainsettings.sync

class ToggleSyncDataAction(private val viewModel: SyncSettingsViewModel): () -> Unit {
    override fun invoke() {
        viewModel.syncDataState.value = !viewModel.syncDataState.value
        viewModel.saveSyncData()
    }
}
