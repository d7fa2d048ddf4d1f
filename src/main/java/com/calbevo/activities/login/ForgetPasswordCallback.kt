/*
 * Handles the reply to the forgot-password request made from a ForgetPasswordDialog. Every outcome
 * first re-enables the dialog's buttons and then shows a toast.
 */
package com.calbevo.activities.login

import android.widget.Toast
import com.calbevo.models.ForgetPasswordResponse
import com.aidmed.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgetPasswordCallback(
    private val dialog: ForgetPasswordDialog
) : Callback<ForgetPasswordResponse> {

    override fun onResponse(call: Call<ForgetPasswordResponse>, response: Response<ForgetPasswordResponse>) {
        dialog.setLoadingState(false)
        // A non-2xx status counts as an error and leaves the dialog open for a retry; only success
        // dismisses it.
        if (!response.isSuccessful) {
            Toast.makeText(dialog.context, R.string.error, Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(dialog.context, R.string.please_check_your_mailbox, Toast.LENGTH_SHORT).show()
        dialog.dismiss()
    }

    /**
     * Reached when no usable HTTP response came back; the dialog stays open.
     */
    override fun onFailure(call: Call<ForgetPasswordResponse>, t: Throwable) {
        dialog.setLoadingState(false)
        Toast.makeText(dialog.context, R.string.error, Toast.LENGTH_SHORT).show()
    }
}
