/*
 * Sensor connection states and placement outcomes, plus Unknown.
 */
package com.calbevo.covid19.examination

enum class SensorPlacement {
    Disconnected,
    Reconnecting,
    PlacedProperly,
    UpsideDown,
    Detached,

    Unknown,
}
