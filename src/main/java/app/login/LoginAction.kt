/*
 * Turns the view model's login into a plain () -> Unit callback for code that takes one.
 */
package app.login

import android.content.Context
import com.calbevo.login.CodeLoginViewModel

/**
 * Each call runs login with the context captured at construction.
 */
internal class LoginAction(private val viewModel: CodeLoginViewModel, private val context: Context) :
    () -> Unit {
    override fun invoke() {
        viewModel.login(context)
    }
}
