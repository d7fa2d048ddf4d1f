/*
 * Opens EditComponentsActivity from the given context with PARAM_COMPONENT_LIST_MODE set to
 * "Dashboard" and no options bundle.
 */
package com.calbevo.dashboard.ui

import android.content.Context
import android.content.Intent
import com.calbevo.dashboard.component_list.EditComponentsActivity

internal class OpenEditComponentsAction(private val context: Context) : () -> Unit {

    override fun invoke() {
        val intent = Intent(context, EditComponentsActivity::class.java)
        intent.putExtra("PARAM_COMPONENT_LIST_MODE", "Dashboard")
        context.startActivity(intent, null)
    }
}
