package com.calbevo.dashboard.componentlist.ui

import android.content.Context
import androidx.compose.foundation.layout.g0
import androidx.compose.material.o2
import androidx.compose.material.r2
import androidx.compose.runtime.j_2
import com.aidmed.R

internal class GrantPermissionsContentAlt(
	private val context: Context,
) : (g0, j_2, Int) -> Unit {
	/**
	 * For example, changed 0x10 masks to 0x12 and may skip, while 0x11 masks to 0x13 and always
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
				text = context.getString(R.string.grant_permissions),
				style = composer.v(r2.b()).g(),
			)
		}
	}
}
