package com.calbevo.activities.workout

import androidx.compose.foundation.layout.ConstrainScope

/**
 * Links all four edges to the parent, so the item spans it.
 */
private object FullPaddingApplier : Function1<ConstrainScope, Unit> {
    override fun invoke(p0: ConstrainScope) {
        p0.top.linkTo(p0.parent.top)
        p0.bottom.linkTo(p0.parent.bottom)
        p0.start.linkTo(p0.parent.start)
        p0.end.linkTo(p0.parent.end)
    }
}
