package com.calbevo.activities.syncstatus

import com.calbevo.ui.ScreenCallbacks

/**
 * SyncStatus presenter is responsible for communication with view which is screen displaying info about upload syncStatus.
 */

interface SyncStatusPresenter : ScreenCallbacks {

    /**
     * The adapter has already greyed the item's row before either
     * call.
     */
    fun resendDay(day: SyncStatusStore.SyncStatusItem)
    fun deleteDay(day: SyncStatusStore.SyncStatusItem)

}
