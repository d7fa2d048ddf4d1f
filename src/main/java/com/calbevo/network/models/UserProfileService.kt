/*
 * Serves the profile from UserProfileCache when it is under 20 seconds old; otherwise it enqueues
 * a network request whose UserProfileCallback calls the same completion later.
 */
package com.calbevo.network.models

import com.calbevo.models.RequestError
import com.calbevo.models.UserProfile
import com.calbevo.log.AppLogger
import com.calbevo.upload.ApiClientProvider
import java.util.Date

object UserProfileService {
    @JvmStatic
    fun fetchUserProfile(completion: (profile: UserProfile?, error: RequestError?, statusCode: Int?) -> Unit) {
        val cacheDate = UserProfileCache.getCacheDate()
        if (UserProfileCache.getCachedProfile() != null && cacheDate != null) {
            // Whole seconds by integer division: 19,999 ms gives 19 and is served from the cache,
            // while 20,000 ms gives 20 and triggers a refetch.
            val interval = (Date().time - cacheDate.time) / 1000

            if (interval < 20) {
                AppLogger.log("isCacheValid true")
                // The cache is valid

                completion(UserProfileCache.getCachedProfile(), null, null)
                return
            }
        }


        UserProfileCallback(completion).apply {
            ApiClientProvider.api.getUserProfile().enqueue(this)
        }
    }
}
