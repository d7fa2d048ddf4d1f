/*
 * Turns the outcome of the profile request into one call of the three-argument callback: profile
 * and status code on success, parsed error and status code on an HTTP error, and all nulls when no
 * response arrived; success also refreshes UserProfileCache.
 */
package com.calbevo.network.models

import com.calbevo.log.AppLogger
import com.calbevo.models.RequestError
import com.calbevo.models.UserProfile
import com.google.gson.JsonSyntaxException
import com.google.gson.Gson
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class UserProfileCallback internal constructor(
        private val callback: (UserProfile?, RequestError?, Int?) -> Unit
) : Callback<UserProfile> {
    override fun onResponse(call: Call<UserProfile>, response: Response<UserProfile>) {
        AppLogger.log("UserProfileServices.get onResponse, success: " + response.isSuccessful)

        if (response.isSuccessful) {
            // The cache time is set even when the body is null; UserProfileService then ignores
            // the cache, because it requires a non-null profile.
            UserProfileCache.setCacheDate(Date())
            UserProfileCache.setCachedProfile(response.body())

            callback(response.body(), null, response.code())
        } else {
            try {
                val type = RequestErrorTypeToken().type
                val requestError = Gson().fromJson<RequestError?>(response.errorBody()?.string(), type)

                callback(null, requestError, response.code())
            } catch (e: JsonSyntaxException) {
                AppLogger.error("UserProfileServices.get catch", e)

                callback(null, null, response.code())
            }
        }
    }

    override fun onFailure(call: Call<UserProfile>, t: Throwable) {
        AppLogger.error("UserProfileServices.get onFailure", t)

        callback(null, null, null)
    }
}
