/*
 * Bottom status bar that observes SyncStatusViewModel's status and maps each state to a message.
 * It fades a black strip with white text in or out over 200 ms, depending on whether the message
 * is empty. Idle gives an empty message, so the bar fades to transparent but keeps its place in
 * the layout.
 */
package com.calbevo.view.syncstatus

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calbevo.log.TimeFormatter
import com.calbevo.theme.AppTypography

@Composable
fun BoxScope.BottomStatusView() {
    val viewModel: SyncStatusViewModel = viewModel()
    // The status reads as Idle until the LiveData delivers a value.
    val status by viewModel.status.observeAsState(SyncStatus.Idle)

    // Estimating formats eta with TimeFormatter, hiding the first two fields when zero, always
    // showing the third, with short names.
    val message = when (status) {
        is SyncStatus.Idle -> ""
        is SyncStatus.Estimating -> "Synchronizacja Vitalon, ETA: ${TimeFormatter.format((status as SyncStatus.Estimating).eta, TimeFormatter.Visibility.WhenNotZero, TimeFormatter.Visibility.WhenNotZero, TimeFormatter.Visibility.Show, TimeFormatter.SeparatorStyle.ShortNames)}..."
        is SyncStatus.Synchronizing -> "Synchronizowanie z serwerem..."
        is SyncStatus.Error -> "Błąd synchronizacji z serwerem"
    }

    // remember keeps the transition state across recompositions, so the fade continues from the
    // current state instead of restarting from invisible.
    val visibility = remember { MutableTransitionState(VisibilityState.Invisible) }
    // Set again on each recomposition; only a changed target starts a new fade.
    visibility.targetState = if (message.isEmpty()) VisibilityState.Invisible else VisibilityState.Visible
    val alpha by updateTransition(visibility, label = "syncStatusBar").animateFloat(
        transitionSpec = { tween(durationMillis = 200, easing = FastOutSlowInEasing) },
        label = "alpha"
    ) { if (it == VisibilityState.Visible) 1f else 0f }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .alpha(alpha)
            .background(Color.Black)
            .padding(horizontal = 16.dp, vertical = 5.dp)
    ) {
        Text(
            text = message,

            color = Color.White,
            style = AppTypography.typography.h5.copy(fontSize = 12.sp)
        )
    }
}
