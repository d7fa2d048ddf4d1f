/*
 * Draws a live line chart of the values in a LineChartState on a Canvas. The vertical range comes
 * from the current smallest and largest point, and pointY maps each value into the canvas height.
 * Points are laid out right-aligned over maxPoints slots, and the line is shifted left by the
 * share of the packet interval that has passed since lastUpdate, so it glides one packet width
 * between updates. Reading the infinite transition's value inside the draw block makes the Canvas
 * redraw every frame, which keeps that shift moving.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.calbevo.chart.LineChartState

/**
 * This Path is declared at top level, so a single object is shared by every LineChart and every
 * frame.
 */
private val linePath = Path()

/**
 * Draws a horizontally scrolling line chart based on [chartState].
 */
@Composable
fun LineChart(
    /** Line chart state holding points to be mapped onto chart. */
    chartState: LineChartState,
    /** Vertical padding around the chart. */
    verticalPadding: Dp = 12.dp,
    /** Color of the chart line. */
    color: Color = Color.White,
) {
    val points = chartState.points
    val maxPoints = chartState.maxPoints
    // With no points both bounds fall back to 1f; the min and max below are then widened by one.
    val min = points.minByOrNull { it } ?: 1f
    val pMax = points.maxByOrNull { it } ?: 1f
    // Equal bounds are widened by one on each side so pointY never divides by zero. For example,
    // all values 5 plot at mid height on a 4..6 range.
    val chartMin = if (min != pMax) min else min - 1f
    val chartMax = if (min != pMax) pMax else pMax + 1f
    // Drives the offset animation from 0 to 1.
    val animationState = rememberInfiniteTransition().animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        // Each run lasts 2,000,000 ms (about 33 minutes) and restarts from the beginning.
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2000000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        )
    )

    // clipToBounds hides the parts of the line that start past the right edge or have slid past
    // the left edge.
    Canvas(modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding).fillMaxHeight().clipToBounds()) {
        // This fraction of the packet interval that has passed is clamped to 0..1, so the line
        // slides at most one packet width. For example, width 1000, maxPoints 100 and 10 values
        // per packet give rectWidth 100, and halfway through the interval the shift is 50.
        val elapsed = (System.currentTimeMillis() - chartState.lastUpdate).toFloat()
        val elapsedRatio = (elapsed / chartState.packetInterval)
        val pointsPerPacket = chartState.valuesPerPacket
        val rectWidth =
            (size.width) / (maxPoints) * pointsPerPacket
        // distance is the width of one slot; width 1000 and maxPoints 100 give 10 px.
        val distance = (size.width) / (maxPoints)
        // The animated offset adds only a tiny shift because of the 0.001 factor.
        val interpolation =
            (elapsedRatio.coerceIn(0f, 1f)) * rectWidth + animationState.value * 0.001f
        // This spans maxPoints plus one packet, so the newest point starts past the right edge and
        // slides in as interpolation grows.
        val endPosition = distance * (pointsPerPacket + maxPoints)

        if (points.isNotEmpty()) {
            // The Path object is shared across draws, so it is cleared before each redraw.
            linePath.reset()
            linePath.moveTo(
                (endPosition - interpolation),
                pointY(this, points.last(), chartMin, chartMax)
            )
            // Walks from newest to oldest. Points are right-aligned, so the newest lands in slot
            // maxPoints - 1 and a short list leaves the left side empty.
            for (i in (points.indices).reversed()) {
                // For example, maxPoints 100 and 40 points put points[0] in slot 60 and points[39]
                // in slot 99.
                val pointIndex = (maxPoints - points.size + i)
                // Dividing by maxPoints - 1 maps slot 0 to ratio 0 and the last slot to ratio 1,
                // so maxPoints must be at least 2.
                val indexRatio =
                    (pointIndex.toFloat()) / ((maxPoints) - 1)
                // With width 1000, maxPoints 100 and 10 values per packet, endPosition is 1100, so
                // slot 99 lands at 1100 and slot 0 at 0 before interpolation is subtracted.
                val newX = (endPosition) * indexRatio - interpolation
                linePath.lineTo(newX, pointY(this, points[i], chartMin, chartMax))
            }
            // The stroke width is 4 pixels, not dp, so it does not scale with screen density.
            drawPath(
                path = linePath,
                color = color,
                style = Stroke(width = 4f)
            )
        }
    }
}

/**
 * Creates a Y coordinate based on [value] inside of Canvas scope.
 *
 * @param value point value
 *
 * @param min minimum value
 *
 * @param max maximum value
 */
fun pointY(it: DrawScope, value: Float, min: Float, max: Float): Float {
    // When value equals min the result is the bottom edge (full height); when it equals max the
    // result is 0, the top edge. Max must differ from min.
    val d = it.size.height
    // For example, min 4, max 6 and value 5 on a 200 px canvas give 200 * (1 - 0.5) = 100, the
    // vertical middle.
    return (d *
            (1 - ((value - min) / (max - min))))
}
