/*
 * Provides the registration form as a fragment that checks email and password locally and hands
 * valid input to a RegisterPresenter. The presenter is injected through setPresenter after
 * construction and drives the screen back through the RegisterView methods: it toggles the loading
 * and form state, shows toasts and ends the flow through showResult. Pause and resume are
 * forwarded to the presenter as onCancel and onAction.
 */
package com.calbevo.activities.register

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import butterknife.BindView
import butterknife.OnClick

import com.calbevo.ui.ButterKnifeFragment
import com.aidmed.R

class RegisterFragment : ButterKnifeFragment(), RegisterView {

    /**
     * Stays null until setPresenter runs; every call goes through ?. so a tap before injection is
     * ignored.
     */
    private var presenter: RegisterPresenter? = null

    @BindView(R.id.etEmail)
    @JvmField
    var etEmail: EditText? = null

    @BindView(R.id.etPassword)
    @JvmField
    var etPassword: EditText? = null

    @BindView(R.id.btnRegister)
    @JvmField
    var btnRegister: View? = null

    @BindView(R.id.loginProgressBar)
    @JvmField
    var loginProgressBar: ProgressBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_register, container, false)
        bindViews(view)
        return view
    }

    /**
     * Takes Any and casts it, so passing anything that is not a RegisterPresenter throws
     * ClassCastException.
     */
    fun setPresenter(presenter: Any) {
        this.presenter = presenter as RegisterPresenter
    }

    @OnClick(R.id.btnRegister)
    fun onRegister() {
        // The email is trimmed but the password is kept exactly as typed; the email check runs
        // first, so a form with both fields wrong shows only the email message.
        val email = etEmail?.text.toString().trim()
        val password = etPassword?.text.toString()

        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showToast(getString(R.string.incorrect_email_format))
            return
        }
        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.error_password_required))
            return
        }

        presenter?.register(email, password)
    }

    override fun setFormEnabled(enabled: Boolean) {
        etEmail?.isEnabled = enabled
        etPassword?.isEnabled = enabled
        btnRegister?.isEnabled = enabled
    }

    override fun showResult(resultMessage: String?) {
        // A null message finishes the activity at once; otherwise the activity finishes only after
        // the user taps OK in the dialog.
        if (resultMessage != null) {
            // The user may have left the screen before the server answered.
            val context = context ?: return
            AlertDialog.Builder(context)
                .setTitle(R.string.registration)
                .setMessage(resultMessage)
                .setPositiveButton(R.string.ok) { _, _ -> activity?.finish() }
                .show()
        } else {
            activity?.finish()
        }
    }

    override fun showToast(message: String) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
    }

    override fun setLoading(loading: Boolean) {
        loginProgressBar?.visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }

    override fun onPause() {
        super.onPause()
        presenter?.onCancel()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onAction()
    }
}
