/*
 * Wraps a no-argument lambda as a Function0 whose invoke simply runs it.
 */
package com.calbevo.activities.workout

private class ActionInvoker(private val action: Function0<Unit>) : Function0<Unit> {
    override fun invoke() { action() }
}
