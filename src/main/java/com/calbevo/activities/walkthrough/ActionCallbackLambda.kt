/*
 * Wraps a no-argument action so that invoking this object runs it.
 */
package com.calbevo.activities.walkthrough

internal class ActionCallbackLambda(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
