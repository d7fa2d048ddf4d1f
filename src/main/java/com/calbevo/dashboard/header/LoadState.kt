/*
 * Loading phases that Header reacts to, where None and DataLoaded look the same.
 */
package com.calbevo.dashboard.header

enum class LoadState {
    None,
    Fetching,
    DataLoaded,
    Error
}
