/*
 * Process-wide holder for the last fetched profile and its fetch time; UserProfileCallback writes
 * both on success and UserProfileService reads both to decide whether the cache is fresh.
 */
package com.calbevo.network.models

import com.calbevo.models.UserProfile
import java.util.Date

internal object UserProfileCache {
    private var cacheDate: Date? = null
    private var cachedProfile: UserProfile? = null

    fun getCachedProfile(): UserProfile? {
        return cachedProfile
    }

    fun getCacheDate(): Date? {
        return cacheDate
    }

    fun setCachedProfile(profile: UserProfile?) {
        cachedProfile = profile
    }

    fun setCacheDate(date: Date?) {
        cacheDate = date
    }
}
