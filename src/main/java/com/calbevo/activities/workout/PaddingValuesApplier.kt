package com.calbevo.activities.workout

import androidx.compose.foundation.layout.ConstrainScope
import androidx.compose.foundation.layout.ConstrainedLayoutReference

/**
 * Aligns the end and bottom edges with the given reference. Top and start are left unconstrained.
 */
private class PaddingValuesApplier(
    private val paddingValues: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(p0: ConstrainScope) {
        p0.end.linkTo(paddingValues.end)
        p0.bottom.linkTo(paddingValues.bottom)
    }
}
