package com.calbevo.dashboard.componentlist.ui

import androidx.compose.foundation.layout.g0
import androidx.compose.material.o2
import androidx.compose.material.r2
import androidx.compose.runtime.j_2
import androidx.compose.ui.r.a
import com.aidmed.R

internal object OkButtonContent : (g0, j_2, Int) -> Unit {
	/**
	 * One shared instance with no captured context; changed 0x10 masks to 0x12 and may skip, 0x11
	 * draws.
	 */
	override fun invoke(
		scope: g0,
		composer: j_2,
		changed: Int,
	) {
		// Skips when the inputs are unchanged and the composer allows skipping.
		if (((changed or 6) and 0x5b xor 0x12) == 0 && composer.R()) {
			composer.r0()
		} else {
			o2.b(
				text = a.b(
					R.string.ok,
					composer,
				),
				style = composer.v(r2.b()).g(),
			)
		}
	}
}
