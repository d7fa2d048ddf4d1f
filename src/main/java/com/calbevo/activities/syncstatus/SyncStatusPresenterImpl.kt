/*
 * Connects a sync status view to SyncStatusStore. onAction registers for store changes, loads the
 * store from the database on a pool thread and then hands the loaded days to the view. onChanged
 * tells the view whether it is syncing, and deleteDay starts a background delete of one day.
 * onCancel unregisters the presenter, so store changes stop reaching the view.
 */
package com.calbevo.activities.syncstatus

import android.os.AsyncTask
import com.calbevo.database.VitalsDatabaseHelper

class SyncStatusPresenterImpl(
        private val syncStatusView: SyncStatusView,
        private val dbHelper: VitalsDatabaseHelper) : SyncStatusPresenter,
        SyncStatusStore.Companion.OnChangeListener {

    /**
     * The view must be a SyncStatusFragment; any other SyncStatusView throws ClassCastException
     * when the presenter is built.
     */
    init {
        (syncStatusView as SyncStatusFragment).setPresenter(this)
    }

    override fun onAction() {
        // This presenter hears store changes from here until onCancel removes it.
        SyncStatusStore.listeners += this
        // The listener is added before loading starts, so any change the store reports during
        // initialize reaches onChanged.
        LoadDaysTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onCancel() {
        SyncStatusStore.listeners -= this
    }

    override fun deleteDay(day: SyncStatusStore.SyncStatusItem) {
        // Clearing isEnabled before the task starts makes a repeated delete of the same day do
        // nothing while the first is running.
        if (day.isEnabled) {
            day.isEnabled = false
            SyncStatusStore.Companion.DeleteDayTask(day).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun resendDay(day: SyncStatusStore.SyncStatusItem) {}

    override fun onChanged() {
        // The view is told it is syncing only while the store holds no days.
        syncStatusView.setSyncing(SyncStatusStore.days.isEmpty())
    }

    /**
     * An inner class, so a running task holds the presenter, and through it the view, until it
     * finishes.
     */
    inner class LoadDaysTask : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {
            // This runs on a pool thread; showDays runs after it on the main thread.
            SyncStatusStore.initialize(dbHelper)
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            syncStatusView.showDays(SyncStatusStore.days)
        }
    }

}
