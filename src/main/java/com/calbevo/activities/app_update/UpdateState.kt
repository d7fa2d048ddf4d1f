/*
 * Closed set of download states: idle, in progress, completed or failed.
 */
package com.calbevo.activities.app_update

sealed class UpdateState {
    object Idle : UpdateState()
    class Progress(progress: Float) : UpdateState()
    object Completed : UpdateState()
    class Failed(error: String) : UpdateState()
}
