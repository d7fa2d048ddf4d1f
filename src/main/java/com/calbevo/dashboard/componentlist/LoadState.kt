/*
 * Outcomes of a load: succeeded, still running, or failed.
 */
package com.calbevo.dashboard.componentlist

enum class LoadState {
    Ok, Loading, Error
}
