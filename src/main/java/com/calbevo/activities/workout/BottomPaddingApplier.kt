package com.calbevo.activities.workout

import androidx.compose.foundation.layout.ConstrainScope

/**
 * Links bottom, start and end to the parent. The top stays free, so the item sits at the bottom.
 */
private object BottomPaddingApplier : Function1<ConstrainScope, Unit> {
    override fun invoke(p0: ConstrainScope) {
        p0.bottom.linkTo(p0.parent.bottom)
        p0.start.linkTo(p0.parent.start)
        p0.end.linkTo(p0.parent.end)
    }
}
