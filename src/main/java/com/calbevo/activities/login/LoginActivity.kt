/*
 * Hosts the Compose login screen and routes its actions. Register opens RegisterActivity, forgot
 * password shows a ForgetPasswordDialog, and login goes to LoginViewModel. LiveData from the view
 * model drives the loading flag, the move to the dashboard and the error toasts. On first run, the
 * walkthrough is launched on top.
 */
package com.calbevo.activities.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.activity.compose.setContent
import com.calbevo.CalbevoApplication
import com.calbevo.activities.register.RegisterActivity
import com.calbevo.activities.walkthrough.WalkthroughActivity
import com.calbevo.dashboard.DashboardActivity
import com.calbevo.theme.CalbevoTheme

class LoginActivity : AppCompatActivity() {

    private val viewModel: LoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            CalbevoTheme {
                // observeAsState yields null before any value arrives, hence the false default
                // below.
                val loading: Boolean? by viewModel.loadingState.observeAsState()
                LoginView(
                    onRegister = { startActivity(Intent(this, RegisterActivity::class.java)) },
                    onForgotPassword = { ForgetPasswordDialog(this).show() },
                    onLogin = { username, password -> viewModel.login(username, password) },
                    loading = loading ?: false
                )
            }
        }

        // A successful login goes on to the dashboard; a failed one shows the server's message.
        viewModel.loginSucceeded.observe(this) { succeeded ->
            if (succeeded) {
                startActivity(Intent(this, DashboardActivity::class.java))
                // Finishing removes the login screen, so going back from the dashboard does not
                // return here.
                finish()
            }
        }
        viewModel.errorMessage.observe(this) { message ->
            if (message != null) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                // Clearing the message keeps a re-created activity from showing the same toast
                // again when LiveData re-delivers its last value.
                viewModel.errorMessage.value = null
            }
        }

        if ((application as CalbevoApplication).isFirstRun()) {
            val intent = Intent(this, WalkthroughActivity::class.java)
            intent.putExtra("ARG_CAN_LOGIN", true)
            // The walkthrough opens over the login screen, which stays in the back stack beneath
            // it.
            startActivity(intent)
        }
    }

    companion object {

        /**
         * Lets Java callers write LoginActivity.createIntent(context) without going through
         * Companion.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }
}
