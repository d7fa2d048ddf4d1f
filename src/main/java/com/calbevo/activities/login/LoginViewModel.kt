/*
 * Exposes three LiveData values for the screen: loadingState is true while a request is in flight,
 * and the outcome lands either in loginSucceeded or in errorMessage. login sets LiveData values
 * directly, so it must be called on the main thread.
 */
package com.calbevo.activities.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.calbevo.managers.AuthManager
import com.calbevo.models.LoginRequest
import com.calbevo.models.LoginResponse
import com.calbevo.upload.ApiClientProvider
import com.aidmed.R
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Signs in with e-mail and password: on success the e-mail and token are kept in AuthManager and
 * loginSucceeded turns true; on failure errorMessage carries the server's message.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {
    val loadingState = MutableLiveData(false)
    val loginSucceeded = MutableLiveData(false)
    val errorMessage = MutableLiveData<String?>(null)

    fun login(username: String, password: String) {
        // A second call while a request is running returns without sending anything, so a double
        // submit sends one request.
        if (loadingState.value == true) return
        loadingState.value = true

        ApiClientProvider.api.login(LoginRequest(username, password)).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                // Cleared first, so both branches below leave the screen ready for another
                // attempt.
                loadingState.value = false
                // A successful status with no body or no token still takes the error path.
                val token = response.body()?.token
                if (response.isSuccessful && token != null) {
                    AuthManager.getInstance().saveEmail(username)
                    AuthManager.getInstance().saveToken(token)
                    loginSucceeded.value = true
                } else {
                    // The error body is read as JSON with a message field; a missing body,
                    // non-JSON text or a missing key all fall back to the generic error string.
                    errorMessage.value = try {
                        JSONObject(response.errorBody()?.string() ?: "").getString("message")
                    } catch (e: Exception) {
                        getApplication<Application>().getString(R.string.error)
                    }
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                loadingState.value = false
                // Network and conversion failures show only the generic error string, with no
                // server message.
                errorMessage.value = getApplication<Application>().getString(R.string.error)
            }
        })
    }
}
