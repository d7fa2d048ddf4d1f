/*
 * Callback that finishes the hosting activity when given true; false, or a context that is not an
 * Activity, does nothing.
 */
package com.calbevo.activities.workout

import android.app.Activity
import android.content.Context

internal class FinishActivityOnTrue(
    private val context: Context
) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        if (value == true) (context as? Activity)?.finish()
    }
}
