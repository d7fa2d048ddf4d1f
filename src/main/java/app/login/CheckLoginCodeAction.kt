/*
 * Turns the view model's code check into a plain () -> Unit callback for code that takes one.
 */
package app.login

import android.content.Context
import com.calbevo.login.CodeLoginViewModel

/**
 * Each call runs checkLoginCode with the context captured at construction.
 */
internal class CheckLoginCodeAction(private val viewModel: CodeLoginViewModel, private val context: Context) :
    () -> Unit {
    override fun invoke() {
        viewModel.checkLoginCode(context)
    }
}
