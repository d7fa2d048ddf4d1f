package com.calbevo.covid19.examination.animation

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.TransitionSpec
import androidx.compose.animation.core.repeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.y

/**
 * Defines the infinite animation to use in different states of the animation.
 */
internal object InfiniteOffsetSpec :
    Function1<TransitionSpec<DataFreshness>, Unit> {
    override fun invoke(spec: TransitionSpec<DataFreshness>) {
        with(spec) {
            // Each run lasts 2,000,000 ms (about 33 minutes) and restarts from the beginning up to
            // Int.MAX_VALUE times, so it does not end within a session.
            offsetKey using repeatable(
                iterations = Int.MAX_VALUE,
                animation = tween(
                    durationMillis = 2000000,
                    easing = y.a()
                ),
                repeatMode = RepeatMode.Restart
            )
        }
    }
}
