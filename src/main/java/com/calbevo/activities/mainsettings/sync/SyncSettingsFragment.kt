/*
 * Builds the sync settings screen as a ComposeView around a new SyncSettingsViewModel. The view
 * model is registered with the SynchronizationManager singleton as both a synchronization listener
 * and a task listener. Each onCreateView adds these registrations and onDestroyView removes them,
 * so a recreated view does not leave an earlier view model subscribed. onResume refreshes the
 * last-sync text, which also starts a new count of unsynchronized data.
 */
package com.calbevo.activities.mainsettings.sync

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.calbevo.managers.SynchronizationManager
import com.calbevo.theme.CalbevoTheme
import com.calbevo.ui.ButterKnifeFragment

class SyncSettingsFragment : ButterKnifeFragment() {
    private lateinit var viewModel: SyncSettingsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        viewModel = SyncSettingsViewModel(requireContext())

        SynchronizationManager.getInstance().addListener(viewModel)
        SynchronizationManager.getInstance().addTaskListener(viewModel)

        return ComposeView(requireContext()).apply {
            setContent {
                CalbevoTheme {
                    SyncSettingsFragmentView(viewModel)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        SynchronizationManager.getInstance().removeListener(viewModel)
        SynchronizationManager.getInstance().removeTaskListener(viewModel)
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshLastSyncText()
    }
}
