/*
 * Carries the version-check result as a Serializable value, also reachable under the UpdateLink
 * name.
 */
package com.calbevo.activities.app_update

import java.io.Serializable

/**
 * The version check's answer: the download url of a newer app (empty when none) and its version.
 */
class AvailableAppVersion(val url: String, val version: String?) : Serializable {
    /**
     * Only the url decides emptiness; the version is ignored.
     */
    fun isEmpty(): Boolean {
        return this.url.isEmpty()
    }
}

typealias UpdateLink = AvailableAppVersion
