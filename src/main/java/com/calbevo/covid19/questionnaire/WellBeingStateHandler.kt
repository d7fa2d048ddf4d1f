/*
 * Adapts a WellBeing choice: it writes the choice into a shared state flow and then runs
 * onSelected.
 */
package com.calbevo.covid19.questionnaire

import kotlinx.coroutines.flow.MutableStateFlow

class WellBeingStateHandler(
    private val stateHolder: MutableStateFlow<*>,
    private val onSelected: () -> Unit
) :
    Function1<WellBeing, Unit> {

    override fun invoke(it: WellBeing) {
        // The type argument is erased, so this cast checks only for a MutableStateFlow. Callers
        // must pass a holder of WellBeing.
        val castHolder = stateHolder as? MutableStateFlow<WellBeing>
        castHolder?.value = it
        onSelected.invoke()
    }
}
