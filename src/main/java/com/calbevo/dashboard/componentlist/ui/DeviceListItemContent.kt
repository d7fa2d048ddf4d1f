/*
 * Shows one row of a device list. The row at index 0 is preceded by a spacer. Every row then
 * passes its device and onSelect to DeviceItem.
 */
package com.calbevo.dashboard.componentlist.ui

import androidx.compose.foundation.X.i_2
import androidx.compose.foundation.layout.l
import androidx.compose.runtime.j_2
import androidx.compose.ui.h_2
import com.calbevo.dashboard.DiscoveredDevice
import com.calbevo.sdk.communication.Calbevo

internal class DeviceListItemContent(
	private val onSelect: (Calbevo) -> Unit,
	private val changed: Int,
) : (i_2, Int, DiscoveredDevice, j_2, Int) -> Unit {
	override fun invoke(
		scope: i_2,
		index: Int,
		device: DiscoveredDevice,
		composer: j_2,
		changed: Int,
	) {
		// Only the first item gets a leading spacer.
		if (index == 0) {
			composer.z0(570321485)
			l.c(
				l.r(h_2.b, 28),
				composer,
				6,
			)
		} else {
			composer.z0(570321579)
		}
		composer.F()
		// The flags keep only bits 4 to 6 (mask 0x70) of the constructor's changed and then set
		// bit 3. For example, 0x7F gives 0x78 and 0 gives 8. The invoke parameter of the same name
		// is not used.
		DeviceItem(
			device,
			onSelect,
			composer,
			this.changed and 0x70 or 8,
		)
	}
}
