/*
 * Callable that closes a Compose dialog by setting its shared open state to false.
 */
package com.calbevo.covid19.examination

import androidx.compose.runtime.MutableState

class DismissAction(
    private val dialogOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dialogOpenState.value = false
    }
}
