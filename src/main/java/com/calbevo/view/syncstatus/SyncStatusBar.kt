package com.calbevo.view.syncstatus

import androidx.compose.animation.core.FloatPropKey
import androidx.compose.animation.core.transitionDefinition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.y
import androidx.compose.animation.transition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.viewModel
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens

@Composable
fun BoxScope.BottomStatusView() {
    val viewModel: SyncStatusViewModel = viewModel()
    // Idle is used until the LiveData emits its first value.
    val status by viewModel.status.observeAsState(SyncStatus.Idle)

    // Idle maps to an empty message, and that empty string is what hides the bar below.
    val message = when (status) {
        is SyncStatus.Idle -> ""
        is SyncStatus.Estimating -> "Synchronizacja Vitalon, ETA: ${androidx.compose.animation.b_2.h0((status as SyncStatus.Estimating).eta)}..."
        is SyncStatus.Synchronizing -> "Synchronizowanie z serwerem..."
        is SyncStatus.Error -> "Błąd synchronizacji z serwerem"
    }

    // Starting invisible makes a first non-idle status fade in instead of appearing at once.
    val state = transition(
        definition = visibilityTransition,
        toState = if (message.isEmpty()) VisibilityState.Invisible else VisibilityState.Visible,
        initState = VisibilityState.Invisible
    )
    // Moves between 0 and 1 over 200 ms on each state change; the bar stays laid out while
    // transparent.
    val alpha = state[alphaKey]

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .alpha(alpha)
            .background(androidx.compose.ui.graphics.q.a())
            .padding(horizontal = 16.dp, vertical = 5.dp)
    ) {
        Text(
            text = message,

            color = ThemeTokens.colors.d100,
            style = AppTypography.typography.i().copy(fontSize = 12.sp)
        )
    }
}

/**
 * One key shared by both state definitions and the transition, so they animate the same value.
 */
private val alphaKey = FloatPropKey()

private val visibilityTransition = transitionDefinition<VisibilityState> {
    state(VisibilityState.Visible) { this[alphaKey] = 1f }
    state(VisibilityState.Invisible) { this[alphaKey] = 0f }
    transition(
        VisibilityState.Visible to VisibilityState.Invisible,
        VisibilityState.Invisible to VisibilityState.Visible
    ) {
        alphaKey using tween(durationMillis = 200, easing = y.b())
    }
}
