/*
 * Renders a Material Text showing the settings string resource, looked up through the Context
 * passed in.
 */
package com.calbevo.activities.profile.compose

import android.content.Context
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.aidmed.R

@Composable
internal fun SettingsLabel(context: Context) = Text(
    text = context.getString(R.string.settings)
)
