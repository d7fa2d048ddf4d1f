/*
 * Builds the workout picker: a top bar whose back arrow finishes the activity, then one scrolling
 * list with a Recent section and the full list of kinds. Both sections read from the
 * RecentWorkoutStore and pass the tapped WorkoutType to the same callback. The Recent section is
 * drawn only when the store returns a non-empty list.
 */
package com.calbevo.activities.workout.select

import android.app.Activity

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.calbevo.activities.workout.WorkoutType
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens

/**
 * A top bar holding SelectWorkoutTitle, a back arrow and ScaffoldSlotContent as its actions, drawn
 * on the DividerTint colour.
 */
@Composable
fun AppBar() {
    // Read during composition, because LocalContext cannot be read inside the click lambda, which
    // runs outside composition.
    val context = LocalContext.current

    // Closes the hosting activity with RESULT_OK.
    val onBack: () -> Unit = {
        val activity = context as? Activity
        if (activity != null) {
            // The result is set before finish() so the caller receives RESULT_OK. If the context
            // is not an Activity, the back button does nothing.
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }

    TopAppBar(
        title = { SelectWorkoutTitle() },
        navigationIcon = {
            IconButton(onClick = onBack) {
                BackArrowIcon()
            }
        },
        actions = { ScaffoldSlotContent() },
        backgroundColor = ThemeTokens.DividerTint,
    )
}

/**
 * Draws one row per stored recent type, in the order the store returns them.
 */
@Composable
fun RecentSelected(viewModel: RecentWorkoutStore, onWorkoutTypeSelected: (WorkoutType) -> Unit) {
    // This reads shared preferences on every recomposition, so the rows follow the latest stored
    // order.
    val items = viewModel.getRecentWorkoutTypes()
    items.forEach {
        // Keyed on both the callback and the item, so each row keeps the same lambda until either
        // of them changes.
        val onClick = remember(onWorkoutTypeSelected, it) { { onWorkoutTypeSelected(it) } }
        WorkoutTypeItem(it, onClick)
    }
}

/**
 * The outer column fills the screen. The app bar sits at the top, and everything under it lives in
 * one scrolling column.
 */
@Composable
fun SelectWorkoutView(viewModel: RecentWorkoutStore, onWorkoutTypeSelected: (WorkoutType) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = ThemeTokens.SecondaryColor),
    ) {
        // Placed outside the scrolling column, so it stays fixed while the lists scroll.
        AppBar()

        // The weight gives this column the height left under the app bar, so only the list
        // scrolls.
        Column(
            modifier = Modifier
                .weight(1f, true)
                .verticalScroll(rememberScrollState()),
        ) {
            // The top gap appears whether or not the Recent section does.
            Spacer(modifier = Modifier.height(24.dp))

            // The header and the trailing gap appear only when at least one recent type is stored.
            if (viewModel.getRecentWorkoutTypes().isNotEmpty()) {
                Text(
                    modifier = Modifier.Companion
                        .padding(horizontal = 24.dp, vertical = 8.dp),
                    text = "Recent",
                    color = ThemeTokens.TopBarTextColor,
                    style = AppTypography.typography.h3
                )
                RecentSelected(viewModel, onWorkoutTypeSelected)

                Spacer(modifier = Modifier.height(32.dp))
            }

            // This header is always shown, even when the Recent section is missing.
            Text(
                modifier = Modifier.Companion
                    .padding(horizontal = 24.dp, vertical = 8.dp),
                text = "Workouts",
                color = ThemeTokens.TopBarTextColor,
                style = AppTypography.typography.h3
            )

            // Handed the same callback as the Recent section, so a tap in either list behaves the
            // same.
            WorkoutsList(viewModel, onWorkoutTypeSelected)
        }
    }
}

/**
 * One full-width row showing the kind's label from its string resource, followed by a divider.
 */
@Composable
fun WorkoutTypeItem(workoutType: WorkoutType, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the tap target.
    Row(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = androidx.compose.ui.res.stringResource(workoutType.stringId),
            color = ThemeTokens.TopBarTextColor,
            style = AppTypography.typography.subtitle1
        )
    }

    // Drawn after every row, including the last one.
    Divider()
}

/**
 * Draws every kind from the store's workoutTypes, with no check against the recent ones.
 */
@Composable
fun WorkoutsList(viewModel: RecentWorkoutStore, onWorkoutTypeSelected: (WorkoutType) -> Unit) {
    // All WorkoutType values in declaration order. Types shown under Recent are listed here again.
    val items = viewModel.workoutTypes
    items.forEach {
        // Remembered per item, as in RecentSelected, so rows keep a stable click lambda across
        // recompositions.
        val onClick = remember(onWorkoutTypeSelected, it) { { onWorkoutTypeSelected(it) } }
        WorkoutTypeItem(it, onClick)
    }
}
