/*
 * Adapts an Intensity choice: it writes the choice into a shared state flow and then runs
 * onSelected.
 */
package com.calbevo.covid19.questionnaire

import kotlinx.coroutines.flow.MutableStateFlow

class CoughStateHandler(
    private val stateHolder: MutableStateFlow<*>,
    private val onSelected: () -> Unit
) :
    Function1<Intensity, Unit> {
    override fun invoke(it: Intensity) {
        // Type arguments are erased at runtime, so this cast checks only that the holder is a
        // MutableStateFlow. Callers must pass a holder of Intensity.
        val castHolder = stateHolder as? MutableStateFlow<Intensity>
        castHolder?.value = it
        onSelected.invoke()
    }
}
