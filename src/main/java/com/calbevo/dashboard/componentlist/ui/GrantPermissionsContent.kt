package com.calbevo.dashboard.componentlist.ui

import android.content.Context
import androidx.compose.foundation.layout.g0
import androidx.compose.material.o2
import androidx.compose.material.r2
import androidx.compose.runtime.j_2
import com.aidmed.R

internal class GrantPermissionsContent(
	private val context: Context,
) : (g0, j_2, Int) -> Unit {
	/**
	 * Mask check: changed 0x10 gives 0x16 and 0x5b = 0x12, xor 0x12 = 0, so it may skip; 0x11
	 * gives 0x13 and draws.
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
				text = context.getString(R.string.grant_permissions),
				style = composer.v(r2.b()).g(),
			)
		}
	}
}
