/*
 * Sends a registration request through the shared API client and reports the outcome to a
 * RegisterView. register locks the form and shows progress first; the Retrofit callback then
 * either reports success through showResult or shows an error toast and unlocks the form again.
 */
package com.calbevo.activities.register

import com.calbevo.managers.AnalyticsManager
import com.calbevo.models.RegisterRequest
import com.calbevo.models.RegisterResponse
import com.calbevo.upload.ApiClientProvider

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterPresenterImpl(val view: RegisterView) : RegisterPresenter {

    /**
     * Casts the view to RegisterFragment, so only that class can be passed in; the fragment keeps
     * this presenter as its own.
     */
    init {
        (view as RegisterFragment).setPresenter(this)
    }

    override fun onAction() {}

    override fun onCancel() {}

    override fun register(email: String, password: String) {
        view.setLoading(true)
        view.setFormEnabled(false)

        val api = ApiClientProvider.api
        api.registerUser(RegisterRequest(email, password)).enqueue(object : Callback<RegisterResponse> {
            override fun onResponse(call: Call<RegisterResponse>, response: Response<RegisterResponse>) {
                if (response.isSuccessful) {
                    // On success the loading state is not reset, because showResult closes the
                    // screen.
                    val resultMessage = response.body()?.message
                    AnalyticsManager.logSignUp()
                    view.showResult(resultMessage)
                } else {
                    try {
                        // The error body is read as JSON and its message field shown; an
                        // unreadable body or a missing field falls back to the generic text.
                        val errorBody = response.errorBody()!!.string()
                        val readable = JSONObject(errorBody).getString("message")
                        view.showToast(readable)
                    } catch (e: IOException) {
                        System.out.print(e.message)
                        view.showToast("Unknown error occurred")
                    } catch (e: JSONException) {
                        System.out.print(e.message)
                        view.showToast("Unknown error occurred")
                    }
                    view.setLoading(false)
                    view.setFormEnabled(true)
                }
            }

            override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {
                System.out.print(t.message)
                view.showToast("Unknown error occurred")
                view.setLoading(false)
                view.setFormEnabled(true)
            }
        })
    }
}
