/*
 * Appends timestamped lines to log.txt in the app's external files directory. Once that file
 * passes 50_000 bytes, rotate renames it to log_temp.txt. Every write then tries to upload the
 * temp file, and the temp file is deleted only after a 201 response. The sending flag stops a
 * second upload while one is in flight. init must run before anything else, because sendLogs and
 * getTempFile read the lateinit context.
 */
package com.calbevo.log

import android.content.Context
import android.os.Build
import android.util.Log
import com.calbevo.models.SendCalbevoLogsRequest
import com.calbevo.upload.ApiClientProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object FileLogger {

    /**
     * This stays null when the external directory is unavailable, and write then skips the file
     * but still tries to upload.
     */
    private var logFile: File? = null
    private lateinit var context: Context
    /**
     * It is set just before enqueue and cleared in both callbacks.
     */
    private var sending = false

    fun init(context: Context) {
        this.context = context
        initLogFile()
        write("############## Init ##############")
    }

    private fun initLogFile() {
        val dir = context.getExternalFilesDir(null)
        logFile = dir?.let { File(it, "log.txt") }
        // createNewFile returns false for an existing file, so old contents are kept and appended
        // to. The result is null only when logFile is null.
        val result = logFile?.createNewFile()
        if (result == null) {
            val e = Throwable("Failed to create file for log")
            AppLogger.logException(e)
        }
        // These header lines begin every fresh log, including each one created after a rotation.
        write("Device manufacturer: ${Build.MANUFACTURER}")
        write("Device model: ${Build.MODEL}")
        write("Android version: ${Build.VERSION.SDK_INT}")
        write("App version: 1.0.24(51)")
    }

    @Synchronized
    fun write(msg: String) {
        val msTime = System.currentTimeMillis()
        // The format is day/month/two-digit year with 24-hour time, in the US locale.
        val time = SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US).format(Date(msTime))
        logFile?.let { file ->
            try {
                file.appendText("${time} - $msg\n")
            } catch (e: Exception) {
                recordException(e)
            }

            // Size is checked after the append, so the line that crosses the limit stays in this
            // file.
            if (file.length() > 50_000) {
                rotate()
            }
        }

        sendLogs()
    }

    @Synchronized
    fun logError(msg: String, exception: Throwable) {
        write(msg)
        // The exception's message goes on its own line and is skipped when it is null.
        exception.message?.let { write(it) }
    }

    @Synchronized
    fun rotate() {
        val newFile = getTempFile() ?: return
        val file = logFile ?: return

        // Rotation happens only when no temp file is waiting or the log has reached 500_000 bytes.
        // Otherwise each later write over 50_000 bytes tries again.
        if (!newFile.exists() || file.length() >= 500_000) {
            if (file.renameTo(newFile)) {
                // initLogFile's header writes re-enter this object's monitor on the same thread.
                initLogFile()
                sendLogs()
            } else {
                val e = Exception("Failed to rename log")
                recordException(e)
            }
        }
    }

    private fun recordException(e: Exception) {
        Log.e("CALBEVO_TAG", "recordException", e)
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    private fun sendLogs() {
        val file = getTempFile() ?: return

        if (!file.exists()) {
            return
        }

        if (sending) {
            return
        }

        try {
            // The whole temp file is read into one string for the request body.
            val logMessage = file.readLines().joinToString("\n")

            sending = true
            val call = ApiClientProvider.api.sendLogs(SendCalbevoLogsRequest(logMessage, "app", "-"))
            call.enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Only 201 counts as success. Any other code keeps the temp file, so a later
                    // write retries the upload.
                    if (response.code() == 201) {
                        try {
                            getTempFile()?.delete()
                        } catch (e: Exception) {
                            recordException(e)
                        }
                        // AppLogger.log writes back through write, and sendLogs finds no temp file
                        // and returns.
                        AppLogger.log("App log file send")
                    } else {
                        Log.e("CalbevoLogger", "Failed to send App logs code: ${response.code()}")
                    }
                    sending = false
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    Log.e("CalbevoLogger", "send App logs, onFailure", t)
                    sending = false
                }

            })
        } catch (e: Exception) {
            recordException(e)
        }
    }

    private fun getTempFile(): File? {
        // Returns null when external storage is unavailable.
        return context.getExternalFilesDir(null)?.let { File(it, "log_temp.txt") }
    }
}
