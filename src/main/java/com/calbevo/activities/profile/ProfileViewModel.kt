/*
 * Holds the profile screen's editable name and save-button state, and sends name changes to the
 * server. updateProfile turns saving off while a request is in flight and keeps it off after
 * success, when the cached profile is dropped. It turns saving back on after an HTTP error or
 * network failure, passing any message to the caller's toast callback.
 */
package com.calbevo.activities.profile

import androidx.lifecycle.MutableLiveData
import com.calbevo.models.RequestError
import com.calbevo.models.UserProfile
import com.calbevo.network.models.UserProfileCache
import com.calbevo.upload.ApiClientProvider
import com.google.gson.Gson
import com.google.gson.JsonParseException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileViewModel {
    val fullName = MutableLiveData("")
    private val errorText = MutableLiveData("")
    /**
     * Upper bound on name length for the UI; updateProfile does not check it.
     */
    val maxNameLength = 50
    val saveEnabled = MutableLiveData(false)

    fun updateProfile(showToastCallback: (String) -> Unit) {
        var name: String? = fullName.value

        // Turned off before enqueueing so a second tap cannot send a duplicate request.
        saveEnabled.value = false
        ApiClientProvider.api.updateUserProfile(UserProfile(name)).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.isSuccessful) {
                    saveEnabled.value = false
                    // Dropped so the cached profile no longer holds the old name.
                    UserProfileCache.setCachedProfile(null)
                } else {
                    // Error body is read as RequestError. A toast appears only when it carries a
                    // message.
                    // A body that is not JSON (a gateway's HTML page) carries no message.
                    val reqError = try { Gson().fromJson<RequestError>(
                        response.errorBody()?.charStream(),
                        RequestErrorTypeToken().type
                    ) } catch (e: JsonParseException) { null }
                    reqError?.message?.let {
                        showToastCallback(it)
                    }
                    // Turned back on whether or not a message was shown, so the user can retry.
                    saveEnabled.value = true
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                // Network or conversion failures get a fixed message, then saving is allowed
                // again.
                showToastCallback("Something went wrong")

                saveEnabled.value = true
            }
        })
    }
}
