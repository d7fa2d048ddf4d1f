/*
 * The declaration order follows a fetch: Idle, then Fetching, then Success or Error as the
 * outcome.
 */
package com.calbevo.dashboard.componentlist.ui

/**
 * Load state of a list screen (the ECG groups): nothing asked yet, loading, loaded, or failed or
 * empty. A single entry's own state is com.calbevo.dashboard.header.LoadState.
 */
enum class GroupLoadState {
    Idle,
    Fetching,
    Success,
    Error
}
