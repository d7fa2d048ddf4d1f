/*
 * Sets the sync settings view model's unsyncedSizeText to a given string, switching to the main
 * dispatcher first so the assignment runs on the UI thread.
 */
package com.calbevo.activities.mainsettings.sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SyncSizeCoroutine(
    private val viewModel: SyncSettingsViewModel,
    private val sizeText: String,
) {

    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            viewModel.unsyncedSizeText.value = sizeText
        }
    }
}
