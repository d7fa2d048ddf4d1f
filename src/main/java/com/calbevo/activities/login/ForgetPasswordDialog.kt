/*
 * Shows a dialog that asks for an email address and sends a password-reset request for it. Confirm
 * checks the trimmed email, disables both buttons and enqueues the call with a
 * ForgetPasswordCallback. That callback re-enables the buttons and dismisses the dialog on
 * success. Cancel closes the dialog whenever the buttons are enabled.
 */
package com.calbevo.activities.login

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.calbevo.models.ForgetPasswordRequest
import com.calbevo.upload.ApiClientProvider
import com.aidmed.R

class ForgetPasswordDialog(
    context: Context
) : Dialog(context) {

    init {
        // Removes the default window background, so only the layout itself is drawn.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.dialog_forget_password)
        // Set after setContentView: full screen width, height fitted to the content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        findViewById<View>(R.id.btnCancel)!!.setOnClickListener {
            cancel()
        }

        findViewById<View>(R.id.btnConfirm)!!.setOnClickListener {
            // An invalid address only shows a toast and sends nothing.
            if (validateEmail()) {
                submitForgotPassword()
            }
        }
    }

    private fun validateEmail(): Boolean {
        if (isValidEmail(getEmail())) {
            return true
        }

        Toast.makeText(context, R.string.incorrect_email_format, Toast.LENGTH_LONG).show()
        return false
    }

    private fun submitForgotPassword() {
        // The buttons stay disabled until the callback runs, which blocks duplicate submissions.
        setLoadingState(true)

        val email = getEmail()
        ApiClientProvider.api.forgetPassword(ForgetPasswordRequest(email))
            .enqueue(ForgetPasswordCallback(this))
    }

    private fun getEmail(): String {
        // Whitespace is trimmed for both the check and the request, since both read the email
        // through here.
        return findViewById<EditText>(R.id.etEmail)!!.text.toString().trim()
    }

    /**
     * Internal so that ForgetPasswordCallback can call it from the same module.
     */
    internal fun setLoadingState(loading: Boolean) {
        findViewById<View>(R.id.btnCancel)!!.isEnabled = !loading
        findViewById<View>(R.id.btnConfirm)!!.isEnabled = !loading
    }
}
