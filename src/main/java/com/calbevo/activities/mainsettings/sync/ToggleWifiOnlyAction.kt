/*
 * Flips the Wi-Fi-only flag and then saves it; saving first would store the old value.
 */
package com.calbevo.activities.mainsettings.sync

class ToggleWifiOnlyAction(private val viewModel: SyncSettingsViewModel): () -> Unit {
    override fun invoke() {
        viewModel.wifiOnlyState.value = !viewModel.wifiOnlyState.value
        viewModel.saveWifiOnly()
    }
}
