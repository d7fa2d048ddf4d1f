/*
 * Lists the trainings held by an EventMapController as cards. showWorkoutList collects the
 * controller's trainings flow and draws one keyed EventCardContent per item. Each card stacks the
 * item's map view and a header in a Box, then adds a row with the formatted duration, calories and
 * start time. Map views come already built on each item and are only attached here through
 * AndroidView, so the item owns the view and the composable just moves it into its own host.
 */
package com.calbevo.dashboard.ui.components.workout

import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.calbevo.dashboard.eventmap.EventMapController
import com.calbevo.dashboard.eventmap.WorkoutItem
import com.calbevo.dashboard.header.Header
import com.calbevo.theme.ThemeTokens
import java.util.Locale

/**
 * The day's trainings, newest first, one card each.
 */
@Composable
fun showWorkoutList(controller: EventMapController) {
    // collectAsState recomposes the list whenever the flow emits a new list. Cards follow the
    // flow's order.
    val trainings by controller.trainings.collectAsState()
    trainings.forEach { item ->
        // Keyed by item, so a new list gets new map views.
        key(item) {
            EventCardContent(item, controller)
        }
    }
}

/**
 * One training card: the track map under the header, then the duration, calories and start time.
 */
@Composable
private fun EventCardContent(
    item: WorkoutItem,
    controller: EventMapController
) {
    Column(Modifier.fillMaxWidth()) {
        // The Box stacks its children, so the header lies over the top of the map. When there is
        // no map, the header alone sets the Box's height.
        Box(Modifier.fillMaxWidth()) {
            // The map is drawn only for two or more locations. A single point or none gets no map.
            if (item.locations.size > 1) {
                showItemMap(item, Modifier.fillMaxWidth().padding(top = 17.dp, bottom = 28.dp))
            }
            // Uppercasing uses the device locale, so the result can differ by language.
            val title = stringResource(item.type.stringId).uppercase(
                Locale.getDefault()
            )
            val iconRes = item.type.icon
            // loadState is read again on every invocation, so the header follows the controller's
            // current value.
            val loadState = controller.loadState
            // The error color is used only when the type shows maps and there are at least two
            // locations. Otherwise the normal border color is used.
            val borderColor = if (item.type.isMapShown && item.locations.size > 1) {
                ThemeTokens.errorColor
            } else {
                ThemeTokens.borderColor
            }
            // The header is drawn over the map.
            Header(
                title,
                iconRes,
                loadState,
                Modifier.fillMaxWidth().zIndex(2f).padding(16.dp),
                borderColor
            )
        }
        showItemRow(item, Modifier.padding(horizontal = 20.dp).padding(bottom = 12.dp))
    }
}

/**
 * The training's map view; the parser made, started and resumed it.
 */
@Composable
fun showItemMap(item: WorkoutItem, modifier: Modifier) {
    // When the item has no map view, nothing is drawn and the padded modifier is not applied.
    val map = item.map ?: return
    // The factory runs once, when this AndroidView enters composition. A map still attached to an
    // earlier host is detached before being handed over.
    AndroidView(
        factory = {
            // A map view can sit in one parent only.
            (map.parent as? ViewGroup)?.removeView(map)
            map
        },
        modifier = modifier.height(180.dp)
    )
}

/**
 * Duration (h:mm:ss), estimated calories and start time in one row.
 */
@Composable
fun showItemRow(item: WorkoutItem, modifier: Modifier) {
    // Locale.US keeps ASCII digits. For example, 3725 seconds give "1:02:05"; hours never wrap, so
    // 90000 give "25:00:00".
    val duration = String.format(
        Locale.US, "%d:%02d:%02d", item.duration / 3600, item.duration % 3600 / 60, item.duration % 60
    )
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = duration, color = ThemeTokens.textColor)
        Text(text = "${item.calories} kcal", color = ThemeTokens.textColor)
        Text(text = item.time, color = ThemeTokens.textColor)
    }
}
