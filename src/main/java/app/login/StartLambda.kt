package app.login

import android.content.Context
import com.calbevo.login.CodeLoginViewModel

/**
 * Each call runs checkLoginCode with the context captured at construction.
 */
internal class StartLambda(private val manager: CodeLoginViewModel, private val context: Context) :
    () -> Unit {
    override fun invoke() {
        manager.checkLoginCode(context)
    }
}
