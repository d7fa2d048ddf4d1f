/*
 * Orders a device's connection and wear states from disconnected to worn. The nasal cannula reuses
 * these states through a type alias.
 */
package com.calbevo.covid19.examination

/**
 * Ordinals rise from no connection to being worn. Reordering changes any ordinal comparison.
 */
enum class DeviceWearState {
    NotConnected,
    Reconnecting,
    WearOff,
    WearOn,
}

/** The nasal cannula's state is a DeviceWearState. */
typealias CannulaState = DeviceWearState
