/*
 * Calls the sync status screen offers for showing days and the syncing state.
 */
package com.calbevo.activities.syncstatus

interface SyncStatusView {

    fun showDays(days: List<SyncStatusStore.SyncStatusItem>)
    fun setSyncing(syncing: Boolean)

}
