/*
 * Draws the line chart composable under Robolectric's native graphics inside a 300×60 dp box, then
 * checks on a pixel snapshot that the red line covers most of the box's height.
 */
package com.calbevo.covid19.examination.animation

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.calbevo.AppStart
import com.calbevo.chart.LineChartState
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LineChartTest {

    /** In a box of fixed height, as the HRV card gives it, the points are drawn as a line from its top to its bottom. */
    @Test
    fun theLineFillsTheHeightItsCallerGives() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Fifty samples with 1 at every tenth index and 0 elsewhere, so the line has to climb to
        // the highest value and fall back to the lowest. The other constructor arguments are
        // passed as they stand.
        val state = LineChartState(List(50) { if (it % 10 == 0) 1f else 0f }, System.currentTimeMillis(), 50, 1000, 5)
        activity.setContent { Box(Modifier.size(300.dp, 60.dp)) { LineChart(state, 0.dp, Color.Red) } }
        AppStart.settle()
        val bitmap = AppStart.snapshot(activity.window.decorView)
        // Keeps rows holding at least one pixel exactly equal to android.graphics.Color.RED, so
        // blended anti-aliased edge pixels do not count.
        val rows = (0 until bitmap.height).filter { y -> (0 until bitmap.width).any { x -> bitmap.getPixel(x, y) == android.graphics.Color.RED } }
        // The box height in pixels. At a density of 1.0 this is 60 px, so more than 48 rows must
        // hold red.
        val box = 60 * activity.resources.displayMetrics.density
        assertTrue("line rows: ${rows.size} of $box", rows.size > box * 0.8)
    }
}
