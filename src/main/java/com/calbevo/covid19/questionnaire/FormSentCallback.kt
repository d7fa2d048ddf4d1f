/*
 * Wraps an action as a no-argument function object that simply runs it.
 */
package com.calbevo.covid19.questionnaire

class FormSentCallback(private val onSend: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        onSend.invoke()
    }
}
