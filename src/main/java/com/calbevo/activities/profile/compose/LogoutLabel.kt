/*
 * Renders a Material Text showing the signout string resource, looked up through the Context
 * passed in.
 */
package com.calbevo.activities.profile.compose

import android.content.Context
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.aidmed.R

@Composable
internal fun LogoutLabel(context: Context) = Text(
    text = context.getString(R.string.signout)
)
