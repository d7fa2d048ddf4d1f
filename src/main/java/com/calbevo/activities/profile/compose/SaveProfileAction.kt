/*
 * Click handler that starts a profile save through the view model and shows any message it reports
 * as a short toast using the given context.
 */
package com.calbevo.activities.profile.compose

import android.content.Context
import android.widget.Toast
import com.calbevo.activities.profile.ProfileViewModel

internal class SaveProfileAction(private val viewModel: ProfileViewModel, private val context: Context) : () -> Unit {
    override fun invoke() {
        viewModel.updateProfile { message ->
            Toast.makeText(
                context,
                message,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
