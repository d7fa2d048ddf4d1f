package com.calbevo.dashboard.component_list

import android.view.View
import androidx.compose.foundation.layout.b0
import androidx.compose.runtime.j_2
import com.calbevo.dashboard.ui.componentlist.EditComponentList

internal class ComponentListContent(
    private val dashboard: ComponentListState,
    private val view: View
) : (b0, j_2, Int) -> Unit {

    override fun invoke(paddingValues: b0, composer: j_2, changed: Int) {
        var i = changed
        // If no bits under mask 14 are set, add 4 when p(paddingValues) is true, else 2.
        if ((i and 14) == 0) {
            i = i or if ((composer).p((paddingValues))) 4 else 2
        }
        // The r0() branch needs the bits under mask 91 to equal exactly 18, and R() to be true.
        if ((i and 91) xor 18 == 0 && (composer).R()) {
            (composer).r0()
        } else {
            EditComponentList(dashboard, view, (composer), 72)
        }
    }
}
