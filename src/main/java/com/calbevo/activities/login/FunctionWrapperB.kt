/*
 * A Function0 whose invoke simply calls the wrapped lambda.
 */
package com.calbevo.activities.login

class FunctionWrapperB(private val action: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        action()
    }
}
