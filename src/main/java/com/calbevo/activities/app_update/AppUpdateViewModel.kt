/*
 * Downloads a new app package into the app's external files directory and reports the outcome
 * through LiveData. The caller sets the url first and then calls downloadUpdate. That call sets
 * Progress(0), copies the stream on the IO dispatcher, and then publishes the file and Completed
 * on the main thread, or Failed on any exception.
 */
package com.calbevo.activities.app_update

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.calbevo.log.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.URL

class AppUpdateViewModel(application: Application) : AndroidViewModel(application) {
    val state: MutableLiveData<UpdateState> = MutableLiveData(UpdateState.Idle)
    /**
     * Must be set through setDownloadUrl before downloadUpdate; otherwise reading it inside the
     * try throws, and the state becomes Failed.
     */
    private lateinit var downloadUrl: String
    val downloadedFile: MutableLiveData<File> = MutableLiveData()

    init {
        AppLogger.log("AppUpdateViewModel constructor")
    }

    fun setDownloadUrl(downloadUrl: String) {
        AppLogger.log("AppUpdateViewModel initialize")
        this.downloadUrl = downloadUrl
    }

    fun clearDownloadedFile() {
        downloadedFile.value = null
    }

    fun showErrorIfCompleted() {
        // Only a Completed state becomes Failed; Idle, Progress and Failed are left unchanged.
        if (state.value is UpdateState.Completed) {
            state.value = UpdateState.Failed("Unknown error")
        }
    }

    private suspend fun downloadFile(url: String, file: File) {
        AppLogger.log("downloadFile - downloading new version of the app")
        withContext(Dispatchers.IO) {
            // use closes both streams even when copying throws, and FileOutputStream overwrites
            // any earlier file with this name.
            URL(url).openStream().use { input ->
                FileOutputStream(file).use { output ->
                    input.copyTo(output)
                }
            }
        }
        AppLogger.log("downloadFile - download finished")
    }

    fun downloadUpdate() {
        val file = File(getApplication<Application>().getExternalFilesDir(null), "aidmed.apk")
        state.value = UpdateState.Progress(0f)

        viewModelScope.launch {
            try {
                downloadFile(
                    downloadUrl,
                    file
                )
                // The file is published before Completed, so an observer of state already finds it
                // set.
                downloadedFile.value = file
                state.value = UpdateState.Completed
            } catch (t: Exception) {
                Log.e(
                    "CALBEVO_TAG",
                    "failed to download",
                    t
                )
                state.value = UpdateState.Failed("Unknown error")
            }
        }
    }
}
