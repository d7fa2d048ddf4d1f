/*
 * Runs one asynchronous version check and reports every outcome through onResult, once per call,
 * so callers need no error handling of their own.
 */
package com.calbevo.activities.app_update

import com.aidmed.BuildConfig
import com.calbevo.log.AppLogger
import com.calbevo.models.CheckForUpdateResponse
import com.calbevo.upload.ApiClientProvider
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks the server whether a newer app than this one exists. The answer carries the download url,
 * empty when there is none or the check failed, so the app goes on as it is.
 */
fun checkForAppUpdate(onResult: (AvailableAppVersion) -> Unit) {
    // The running app's version name is the only argument; enqueue returns at once and one of the
    // two callbacks follows.
    ApiClientProvider.api.checkForUpdate(BuildConfig.VERSION_NAME).enqueue(object : Callback<CheckForUpdateResponse> {
        override fun onResponse(call: Call<CheckForUpdateResponse>, response: Response<CheckForUpdateResponse>) {
            // An unsuccessful HTTP status has no parsed body, so server errors also yield an empty
            // url, and they are not logged.
            onResult(AvailableAppVersion(response.body()?.url ?: "", null))
        }

        override fun onFailure(call: Call<CheckForUpdateResponse>, t: Throwable) {
            AppLogger.log("checkForAppUpdate failed: ${t.message}")
            onResult(AvailableAppVersion("", null))
        }
    })
}
