/*
 * Hosts the Compose app-update screen for the download URL passed in the intent, and hands the
 * downloaded APK to the system installer. The URL goes to AppUpdateViewModel. The install starts
 * either from the view's installApk callback or when the view model's downloadedFile LiveData
 * emits a file.
 */
package com.calbevo.activities.app_update

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import androidx.core.content.FileProvider
import com.calbevo.log.AppLogger
import com.calbevo.theme.CalbevoTheme
import java.io.File

class AppUpdateActivity : AppCompatActivity() {

    private val viewModel: AppUpdateViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val downloadUrl = intent.getStringExtra("ARG_DOWNLOAD_URL")
        // Without the ARG_DOWNLOAD_URL extra, the activity fails at once instead of showing a
        // screen with nothing to download.
        if (downloadUrl == null) {
            throw RuntimeException("Missing argument")
        }

        viewModel.setDownloadUrl(downloadUrl)
        setContent {
            CalbevoTheme {
                AppUpdateView(
                    viewModel = viewModel,
                    onBackPressed = { onBackPressed() },
                    installApk = { startApkInstall(this@AppUpdateActivity, it) },
                )
            }
        }
        viewModel.downloadedFile.observe(this) {
            // LiveData replays its latest value to a new observer, for example after recreation.
            // Clearing the value first keeps that replay from starting a second install.
            if (it != null) {
                viewModel.clearDownloadedFile()
                startApkInstall(this@AppUpdateActivity, it)
            }
        }
    }

    private fun startApkInstall(activity: AppUpdateActivity, file: File) {
        // The authority is the package name plus ".provider"; getUriForFile throws if no
        // FileProvider with that authority covers the file.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.log("AppUpdateActivity onDestroy !!!")
    }

    override fun onResume() {
        super.onResume()
        AppLogger.log("AppUpdateActivity onResume")
        viewModel.showErrorIfCompleted()
    }
}
