/*
 * Immutable chart series: appendPoints returns a copy with the new points added, only the newest
 * maxPoints kept and lastUpdate set.
 */
package com.calbevo.chart

data class LineChartState(
    val points: List<Float>,
    val lastUpdate: Long,
    val maxPoints: Int,
    val packetInterval: Long,
    val valuesPerPacket: Int,
) {
    fun appendPoints(timestamp: Long, newPoints: Iterable<Float>): LineChartState =
        copy(
            points = (points + newPoints).takeLast(maxPoints),
            lastUpdate = timestamp,
        )
}
