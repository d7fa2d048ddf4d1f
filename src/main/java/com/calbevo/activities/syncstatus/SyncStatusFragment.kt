/*
 * Shows the sync status list as the view side of the presenter pair. It starts in a loading state,
 * asks the presenter to act on resume and to cancel on pause, and switches between the no-data
 * view and the day list as showDays and setSyncing are called. The adapter is created on the first
 * non-empty showDays and kept for the fragment's life.
 */
package com.calbevo.activities.syncstatus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.calbevo.ui.ButterKnifeFragment
import com.calbevo.view.VersatileList
import com.aidmed.R

class SyncStatusFragment : ButterKnifeFragment(), SyncStatusView {

    private var presenter: SyncStatusPresenter? = null
    private var adapter: SyncStatusListAdapter? = null

    @BindView(R.id.overallList) @JvmField var syncStatusList: VersatileList? = null
    @BindView(R.id.toolbarSyncStatusView) @JvmField var toolbarSyncStatusView: Toolbar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_sync_status, container, false) ?: return null

        bindViews(fragmentView)

        // Loading state stays until showDays swaps it for the list or the no-data view.
        syncStatusList?.progressBar?.visibility = View.VISIBLE
        syncStatusList?.vitalsListLinearLayout?.visibility = View.GONE

        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbarSyncStatusView)
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        // The Up arrow is handled by the activity's onSupportNavigateUp.
        actionBar?.setDisplayHomeAsUpEnabled(true)

        return fragmentView
    }

    fun setPresenter(presenter: Any) {
        // Any object that is not a SyncStatusPresenter throws ClassCastException here.
        this.presenter = presenter as SyncStatusPresenter
    }

    override fun onPause() {
        super.onPause()

        // Paired with onAction in onResume, so each resume is matched by a cancel when the screen
        // leaves the foreground.
        presenter?.onCancel()
    }

    override fun onResume() {
        super.onResume()

        presenter?.onAction()
    }

    override fun showDays(days: List<SyncStatusStore.SyncStatusItem>) {
        when {
            days.isEmpty() -> {
                syncStatusList?.showNoData()
            }
            else -> {
                // Later calls with a new list keep the first adapter and its list; they only reset
                // the visibility of the views.
                if (adapter == null) {
                    // If getActivity() is null this returns with no adapter, leaving the loading state on
                    // screen.
                    adapter = SyncStatusListAdapter(days, presenter, activity ?: return)
                    syncStatusList?.recyclerView?.adapter = adapter
                }

                syncStatusList?.progressBar?.visibility = View.GONE
                syncStatusList?.vitalsListLinearLayout?.visibility = View.VISIBLE
                syncStatusList?.recyclerView?.visibility = View.VISIBLE
                syncStatusList?.noDataTextView?.visibility = View.GONE
            }
        }
    }

    override fun setSyncing(syncing: Boolean) {
        // Posting through runOnUiThread lets any thread call this; if getActivity() is null nothing happens.
        activity?.runOnUiThread {
            if (syncing) {
                // True swaps in the no-data view; either value then redraws the rows from the
                // adapter's own list.
                syncStatusList?.showNoData()
            }

            adapter?.notifyDataSetChanged()
        }
    }

}
