/*
 * States the sync bar can show; only Estimating carries an ETA.
 */
package com.calbevo.view.syncstatus

sealed class SyncStatus {
    object Idle : SyncStatus()
    class Estimating(val eta: Int) : SyncStatus()
    object Synchronizing : SyncStatus()
    object Error : SyncStatus()
}
