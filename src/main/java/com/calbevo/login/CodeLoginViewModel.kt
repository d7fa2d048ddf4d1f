/*
 * Holds the state of a two-step login. checkLoginCode sends the code and learns which identifier
 * type is required, and login then sends the code with the identifier and stores the returned
 * token. The UI writes into code and identifier, loading marks a request in flight, and loginState
 * is watched by the dialog. Both requests are enqueued through Retrofit callbacks that write
 * results back into these flows and report outcomes with toasts.
 */
package com.calbevo.login

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.ViewModel
import com.calbevo.covid19.main.IdDocument
import com.calbevo.log.AppLogger
import com.calbevo.managers.AuthManager
import com.calbevo.models.CheckLoginCodeResponse
import com.calbevo.ui.isNetworkAvailable
import com.calbevo.upload.ApiClientProvider
import com.aidmed.R
import com.aidmed.models.CodeLoginRequest
import com.aidmed.models.CodeLoginResponse
import kotlinx.coroutines.flow.MutableStateFlow
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CodeLoginViewModel : ViewModel() {

    /**
     * Kept after a successful checkLoginCode so that login can send the same code. It is cleared
     * after every login response.
     */
    val code = MutableStateFlow("")
    val identifier = MutableStateFlow("")

    /**
     * All possible login states.
     * [IdDocument.UnknownDocument] means that the user is not logged in yet.
     * [IdDocument.NoDocument] means that user is logged in.
     * [IdDocument.TypedDocument] means that the login code was accepted but we need to insert an identifier of the given type.
     */
    val loginState = MutableStateFlow<IdDocument>(
        if (AuthManager.getInstance().isLoggedIn()) IdDocument.NoDocument else IdDocument.UnknownDocument)

    /**
     * Set to true just before each request and back to false in every callback. It is never set
     * when the offline check returns early.
     */
    val loading = MutableStateFlow(false)

    /**
     * Sends the current code and identifier. It is meant to run after checkLoginCode has moved
     * loginState to TypedDocument.
     */
    fun login(context: Context) {
        if (!context.isNetworkAvailable()) {
            Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
            return
        }

        loading.value = true

        val loginData = CodeLoginRequest(
            code = code.value,
            identifier = identifier.value,
        )
        ApiClientProvider.api.loginWithCode(loginData).enqueue(object :
            Callback<CodeLoginResponse> {
            override fun onResponse(call: Call<CodeLoginResponse>, response: Response<CodeLoginResponse>) {
                // Retrofit gives a null body for non-2xx responses, so any HTTP error, or a 2xx
                // response without a token, goes to the failure branch.
                val token = response.body()?.token

                if (token != null) {
                    AuthManager.getInstance().saveToken(token.value)
                    // No email is known with this login method, so a fixed string is stored in its
                    // place.
                    AuthManager.getInstance().saveEmail("Unknown")

                    // This state makes the dialog fragment dismiss itself.
                    loginState.value = IdDocument.NoDocument
                    Toast.makeText(context, "Zalogowano", Toast.LENGTH_SHORT).show()

                } else {
                    // Only 400 is treated as bad input. Any other status, such as 500, is also
                    // logged as an exception together with its code and body.
                    when (response.code()) {
                        400 -> {
                            Toast.makeText(context, "Niepoprawne dane", Toast.LENGTH_SHORT).show()
                        }

                        else -> {
                            Toast.makeText(context,
                                R.string.error_check_internet_connection,
                                Toast.LENGTH_SHORT).show()
                            val e =
                                Throwable("Login with code - unknown response from server - ${response.code()}, ${response.body()}")
                            AppLogger.logException(e)
                        }
                    }

                    Log.d("CALBEVO_TAG", "Failed to login")
                    // Returns to the code step. Together with the clearing below, the user has to
                    // enter the code again.
                    loginState.value = IdDocument.UnknownDocument
                }
                loading.value = false
                // The inputs are cleared after both a success and a failure.
                code.value = ""
                identifier.value = ""
            }

            // Called on transport errors such as a timeout. loginState is left as it was.
            override fun onFailure(call: Call<CodeLoginResponse>, t: Throwable) {
                Log.e("CALBEVO_TAG", "Failed to login with code", t)
                loading.value = false
                code.value = ""
                identifier.value = ""
                Toast.makeText(context,
                    R.string.error_check_internet_connection,
                    Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Checks the code currently held in code. On success the code is kept for login, and only
     * loginState changes.
     */
    fun checkLoginCode(context: Context) {
        AppLogger.log("checkLoginCode, ${code.value}")

        if (!context.isNetworkAvailable()) {
            Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
            return
        }

        loading.value = true

        ApiClientProvider.api.getIdentifierType(code.value).enqueue(
            object : Callback<CheckLoginCodeResponse> {
                override fun onResponse(
                    call: Call<CheckLoginCodeResponse>,
                    response: Response<CheckLoginCodeResponse>,
                ) {
                    val type = response.body()?.identifierType

                    if (type != null) {
                        // The comparison is exact and case-sensitive. Any other non-null value,
                        // such as "pesel", maps to IdentityCardNumber.
                        if (type == "PESEL") {
                            loginState.value =
                                IdDocument.TypedDocument(IdDocument.IdDocumentType.Pesel)
                        } else {
                            loginState.value =
                                IdDocument.TypedDocument(IdDocument.IdDocumentType.IdentityCardNumber)
                        }

                    } else {
                        when (response.code()) {
                            400 -> {
                                Toast.makeText(context, "Niepoprawne dane", Toast.LENGTH_SHORT)
                                    .show()
                            }

                            else -> {
                                Toast.makeText(context,
                                    R.string.error_check_internet_connection,
                                    Toast.LENGTH_SHORT).show()
                                val e =
                                    Throwable("Login with code - unknown response from server - ${response.code()}, ${response.body()}")
                                AppLogger.logException(e)
                            }
                        }

                        Log.d("CALBEVO_TAG", "Failed to login")
                        // A rejected code clears both inputs and goes back to the code step.
                        loginState.value = IdDocument.UnknownDocument
                        code.value = ""
                        identifier.value = ""
                    }
                    loading.value = false
                }

                override fun onFailure(call: Call<CheckLoginCodeResponse>, t: Throwable) {
                    Log.e("CALBEVO_TAG", "Failed to login with code", t)
                    loading.value = false
                    code.value = ""
                    identifier.value = ""
                    Toast.makeText(context,
                        R.string.error_check_internet_connection,
                        Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Clears verification process. Used only when back button was clicked on a Dialog.
     */
    fun reset() {
        // Leaves loading as it is. A request still in flight can therefore overwrite these values
        // when its callback runs.
        loginState.value = IdDocument.UnknownDocument
        code.value = ""
        identifier.value = ""
    }
}
