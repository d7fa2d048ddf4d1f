/*
 * Composable body for the profile screen's Save button, called with a g0 scope, a Composer and
 * change flags. It passes onSave and the current saveEnabled value to E.a, with a nested lambda
 * that hands the localized save string to o2.b. A null saveEnabled is passed on as false.
 */
package com.calbevo.activities.profile.compose

import android.content.Context
import androidx.compose.foundation.layout.g0
import androidx.compose.foundation.layout.l
import androidx.compose.material.E
import androidx.compose.material.o2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.x0
import androidx.compose.ui.h_2
import com.aidmed.R

/**
 * Holds the click action and context the body needs, so it can be passed wherever a (g0, Composer,
 * Int) function is expected.
 */
internal class SaveButton(
    private val saveEnabled: x0<Boolean>,
    private val onSave: () -> Unit,
    private val context: Context
) : (g0, Composer, Int) -> Unit {
    /**
     * saveEnabled is read on every call, so each invocation passes its value at that moment.
     */
    override fun invoke(scope: g0, composer: Composer, changed: Int) {
        E.a(
            onSave,
            l.x(h_2.b, 0.0f, 0.0f, 16f, 0.0f, 11),
            saveEnabled.value ?: false,
            null,
            null,
            null,
            null,
            null,
            null,
            { _: g0, contentComposer: Composer, _: Int ->
                o2.b(
                    context.getString(R.string.save),
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    null,
                    false,
                    0,
                    null,
                    null,
                    contentComposer,
                    0,
                    0,
                    65534
                )
            },
            composer,
            805306416, 504
        )
    }
}
