package com.calbevo.activities.syncstatus

import com.calbevo.ui.ScreenCallbacks

/**
 * SyncStatus presenter is responsible for communication with view which is screen displaying info about upload syncStatus.
 */

interface SyncStatusPresenter : ScreenCallbacks {

    /**
     * The adapter has already set the item's isEnabled to false and greyed its row before either
     * call.
     */
    fun resendDay(day: SyncStatusStore.SyncStatusItem)
    fun deleteDay(day: SyncStatusStore.SyncStatusItem)

}
