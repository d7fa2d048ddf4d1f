/*
 * A single shared callback that does nothing, for places that require an action.
 */
package com.calbevo.activities.workout

internal object WorkoutNoopAction : () -> Unit {
    override fun invoke() = Unit
}
