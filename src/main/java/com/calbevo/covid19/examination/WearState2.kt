package com.calbevo.covid19.examination

/**
 * Ordinals rise from no connection to being worn. Reordering changes any ordinal comparison.
 */
enum class WearState2 {
    NotConnected,
    Reconnecting,
    WearOff,
    WearOn,
}

/** The nasal cannula's state is a WearState2. */
typealias CannulaState = WearState2
