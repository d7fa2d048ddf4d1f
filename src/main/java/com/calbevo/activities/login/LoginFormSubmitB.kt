/*
 * On invoke, passes the current username and password State values to the submit callback.
 */
package com.calbevo.activities.login

import androidx.compose.runtime.State

class LoginFormSubmitB(
    private val onSubmit: (String, String) -> Unit,
    private val usernameState: State<String>,
    private val passwordState: State<String>
) : Function0<Unit> {
    override fun invoke() = onSubmit(usernameState.value, passwordState.value)
}
