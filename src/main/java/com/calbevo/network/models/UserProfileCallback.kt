package com.calbevo.network.models

import com.calbevo.log.AppLogger
import com.calbevo.models.RequestError
import com.calbevo.models.UserProfile
import com.google.gson.JsonSyntaxException
import com.google.gson.k
import java.util.Date
import retrofit2.A
import retrofit2.d_2

internal class UserProfileCallback internal constructor(
        private val callback: (UserProfile?, RequestError?, Int?) -> Unit
) : d_2<UserProfile> {
    override fun a(call: retrofit2.b_2<UserProfile>, response: A<UserProfile>) {
        AppLogger.log("UserProfileServices.get onResponse, success: " + response.e())

        // On this branch the body is cached with the current time, so fetchUserProfile can answer
        // from the cache for the next 20 seconds.
        if (response.e()) {
            UserProfileCache.setCacheDate(Date())
            UserProfileCache.setCachedProfile(response.a())

            callback(response.a(), null, response.b())
        } else {
            try {
                val type = RequestErrorTypeToken().d()
                // The error body is parsed into RequestError, and the status code is passed along
                // either way.
                val requestError = k().b(response.d()?.a(), type) as RequestError?

                callback(null, requestError, response.b())
            } catch (e: JsonSyntaxException) {
                // Malformed error JSON is logged, then reported as a null error that still carries
                // the status code.
                AppLogger.error("UserProfileServices.get catch", e)

                callback(null, null, response.b())
            }
        }
    }

    override fun b(call: retrofit2.b_2<UserProfile>, t: Throwable) {
        AppLogger.error("UserProfileServices.get onFailure", t)

        // No reply was received, so the status code is also null; callers can tell this apart from
        // a reply that failed.
        callback(null, null, null)
    }
}
