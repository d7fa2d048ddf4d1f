package com.calbevo.covid19.examination.animation

import androidx.compose.animation.core.TransitionDefinition

/**
 * Defines transitions between different states of [DataFreshness]
 */
internal object OffsetTransitions :
    Function1<TransitionDefinition<DataFreshness>, Unit> {
    /**
     * Only the UpToDate to OutOfDate transition is defined, and InfiniteOffsetSpec animates the
     * offset along it.
     */
    override fun invoke(definition: TransitionDefinition<DataFreshness>) {
        definition.state(DataFreshness.UpToDate, AlphaAnimationSetter.HIDDEN_STATE)
        definition.state(DataFreshness.OutOfDate, AlphaAnimationSetter.VISIBLE_STATE)
        definition.transition(
            Pair(DataFreshness.UpToDate, DataFreshness.OutOfDate),
            init = InfiniteOffsetSpec
        )
    }
}
