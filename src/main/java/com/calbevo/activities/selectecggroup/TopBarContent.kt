/*
 * Builds the close button; tapping it finishes the activity, or does nothing when the context is
 * not an Activity.
 */
package com.calbevo.activities.selectecggroup

import android.app.Activity
import android.content.Context

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable

internal fun TopBarContent(context: Context): @Composable () -> Unit = {
    IconButton(
        onClick = { (context as? Activity)?.finish() },
        content = CloseIconContent
    )
}
