package com.calbevo.dashboard.component_list

import android.view.View
import androidx.compose.material.L0
import androidx.compose.runtime.j_2

internal class ComponentListScaffold(
    private val dashboard: ComponentListState,
    private val view: View
) : (j_2, Int) -> Unit {

    override fun invoke(composer: j_2, changed: Int) {
        var i = changed
        // The r0() branch needs the bits under mask 11 to equal exactly 2, and R() to be true.
        if ((i and 11) xor 2 == 0 && (composer).R()) {
            (composer).r0()
        } else {
            // Only the ComponentListContent lambda carries state; every other optional argument is
            // null, false or zero.
            L0.a(
                null, null, null, null, null, null, null, false, null, false, null, 0.0f, 0L, 0L, 0L, 0L, 0L,
                androidx.compose.runtime.E0.b_2.b(composer, -819896240, true, null, ComponentListContent(dashboard, view)),
                composer,
                0,
                12582912,
                131071
            )
        }
    }
}
