package com.calbevo.activities.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.setContent
import com.calbevo.CalbevoApplication
import com.calbevo.activities.register.RegisterActivity
import com.calbevo.activities.walkthrough.WalkthroughActivity
import com.calbevo.theme.CalbevoTheme

class LoginActivity : AppCompatActivity() {

    private val viewModel: LoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            CalbevoTheme {
                val loading: Boolean? by viewModel.loadingState.observeAsState()
                LoginView(
                    onRegisterClick = { startActivity(Intent(this, RegisterActivity::class.java)) },
                    onForgotPasswordClick = { ForgetPasswordDialog(this).show() },
                    onLoginClick = { username, password -> viewModel.login(username, password) },
                    isLoading = loading ?: false
                )
            }
        }

        if ((application as CalbevoApplication).isFirstRun()) {
            val intent = Intent(this, WalkthroughActivity::class.java)
            intent.putExtra("ARG_CAN_LOGIN", true)
            startActivity(intent)
        }
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }
}
