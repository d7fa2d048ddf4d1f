/*
 * Wraps a no-argument lambda as a Function0 that just runs it.
 */
package com.calbevo.activities.login

class FunctionWrapper(private val action: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        action()
    }
}
