/*
 * Each time it is invoked, starts the system location source settings screen from the stored
 * context, with no extras.
 */
package com.calbevo.dashboard.componentlist.ui

import android.content.Context
import android.content.Intent
import android.provider.Settings

internal class OpenLocationSettingsAction(
	private val context: Context,
) : () -> Unit {
    override fun invoke() {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
