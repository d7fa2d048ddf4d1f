/*
 * Uploads one session's text content and reports the outcome through two callbacks.
 */
package com.calbevo.upload

import retrofit2.Response

interface SessionUploader {
    fun uploadSession(content: String,
                      onSuccess: () -> Unit,
                      onFailure: (Response<Any>?) -> Unit)
}
