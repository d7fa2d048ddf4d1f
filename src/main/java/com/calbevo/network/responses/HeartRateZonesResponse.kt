/*
 * Every field starts at zero, an empty string or an empty list, so an object built without data
 * reads as no heart rate and no zones.
 */
package com.calbevo.network.responses

/**
 * The heart-rate zones answer: the average heart rate and the time spent in each zone.
 */
class HeartRateZonesResponse {
    var averageHr: Double = 0.0
    var maxHr: Double = 0.0
    var zones: List<Zone> = emptyList()

    /**
     * One zone: its number, label, bpm bounds and the seconds spent in it.
     */
    class Zone {
        var zone: Int = 0
        var label: String = ""
        var minBpm: Int = 0
        var maxBpm: Int = 0
        var seconds: Int = 0
    }
}
