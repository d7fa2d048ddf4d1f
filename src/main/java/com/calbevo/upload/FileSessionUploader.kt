/*
 * Uploads session content by first writing it to a fixed-name file in the app's private files
 * directory, then sending that file as one multipart part through the 30-second-timeout client.
 * The request body receives a TempFileCleanupCallback, whose onComplete deletes that same file.
 * The HTTP outcome goes separately to onSuccess or onFailure.
 */
package com.calbevo.upload

import android.content.Context
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileWriter

class FileSessionUploader(private val context: Context) : SessionUploader {
    override fun uploadSession(
        content: String,
        onSuccess: () -> Unit,
        onFailure: (Response<Any>?) -> Unit
    ) {
        val file = File(context.filesDir, "fileName")
        // Passing false means overwrite, so content left from an earlier upload is replaced.
        var writer = FileWriter(file, false)
        writer.write(content)
        writer.close()

        val progressListener = TempFileCleanupCallback(this)
        val requestBody = FileUploadBody(file, progressListener)
        val jsonFile = MultipartBody.Part.createFormData("", file.name, requestBody)

        val calbevoApi = ApiClientProvider.apiWithTimeout
        calbevoApi.uploadSession(jsonFile).enqueue(UploadResponseCallback(onSuccess, onFailure))
    }

    private class UploadResponseCallback (
        private val successAction: () -> Unit,
        val failureAction: (Response<Any>?) -> Unit
    ) : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            if (response.isSuccessful) {
                successAction()
            } else {
                failureAction(response)
            }
        }

        /**
         * Network and conversion errors carry no Response, so failureAction gets null here but
         * gets the response on HTTP errors.
         */
        override fun onFailure(call: Call<Any>, t: Throwable) {
            failureAction(null)
        }
    }

    companion object {
        fun deleteTempFile(uploader: FileSessionUploader) {
            val file = File(uploader.context.filesDir, "fileName")
            if (file.exists()) {
                file.delete()
            }
        }
    }
}
