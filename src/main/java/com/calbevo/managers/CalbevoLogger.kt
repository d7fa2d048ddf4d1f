/*
 * Pulls logs from a connected device and uploads them to the server, one round at a time.
 * fetchLogs starts a round by sending "dump start" or "log", onMessageReceived takes the device
 * replies, and sendLogs uploads each one. logState moves from Done to Fetching to Sending and back
 * to Done, and lastStateTime spaces rounds at least five minutes apart. A dump round ends after a
 * successful upload, the "dump clear" command and a Dump message reporting the flash log cleared
 * or empty. That message flips sendDumpCommand, so rounds alternate between dump and log.
 */
package com.calbevo.managers

import android.util.Log
import com.calbevo.log.AppLogger
import com.calbevo.models.SendCalbevoLogsRequest
import com.calbevo.sdk.communication.ICalbevo
import com.calbevo.upload.ApiClientProvider
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CalbevoLogger {
    private var calbevo: ICalbevo? = null
    private var sendDumpCommand: Boolean = true // true = dump start/clear, false = log
    private var logState: DumpState = DumpState.Done
    private var lastStateTime: Long = System.currentTimeMillis()

    fun onCalbevoConnected() {
        Log.d("CalbevoLogger", "didConnectCalbevo")
        lastStateTime = System.currentTimeMillis()
    }

    fun onCalbevoDisconnected() {
        Log.d("CalbevoLogger", "didDisconnectCalbevo")
        // Upload callbacks that finish after this find calbevo null and send no command.
        calbevo = null
        logState = DumpState.Done
    }

    fun onMessageReceived(calbevo: ICalbevo, process: String, message: String) {
        AppLogger.debug("didReceiveMessage - $process - $message")
        // Kept so sendLogs and its upload callback can answer the same device.
        this.calbevo = calbevo

        if (process == "Dump") {
            if (message.contains("Flash log cleared") || message.contains("Flash log empty")) {
                AppLogger.log("Flash log cleared/empty")
                lastStateTime = System.currentTimeMillis()
                logState = DumpState.Done
                // Flipping here makes the next round a log round; a "dump start" that finds the
                // flash empty flips it too.
                sendDumpCommand = !sendDumpCommand
            } else {
                logState = DumpState.Sending
                sendLogs(message)
            }
        }

        if (process == "Log") {
            logState = DumpState.Sending
            sendLogs(message)
        }
    }

    fun fetchLogs(calbevo: ICalbevo) {
        if (logState == DumpState.Done && !UpdateManager.isUpdateInProgress()) {
            // Example: with the last state change at 0 ms, a call at 300000 ms still waits and one
            // at 300001 ms sends the command.
            if (System.currentTimeMillis() - lastStateTime > 5 * 60 * 1000) { // 5min
                Log.d("CalbevoLogger", "DumpState.Fetching")
                logState = DumpState.Fetching

                if (sendDumpCommand) {
                    AppLogger.log("Send to Aidmed: 'dump start'")
                    calbevo.send("dump start")
                } else {
                    AppLogger.log("Send to Aidmed: 'log'")
                    calbevo.send("log")
                }
            }
        }
    }

    fun sendLogs(logs: String) {
        Log.d("CalbevoLogger", "sendLogs: $logs")
        // A null or empty serial number is sent as "-".
        val serialNumber = calbevo?.getSerialNumber()?.takeIf { it.isNotEmpty() } ?: "-"
        val request = SendCalbevoLogsRequest(logs, "device", serialNumber)

        val api = ApiClientProvider.api
        val call = api.sendLogs(request)
        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Only status 201 counts as success; any other code, such as 200, ends the round
                // like a failure.
                if (response.code() == 201) {
                    Log.e("CalbevoLogger", "Send Calbevo logs successfully")

                    if (sendDumpCommand) {
                        AppLogger.log("Send to Aidmed: 'dump clear'")
                        calbevo?.send("dump clear")
                    } else {
                        // In log mode success ends the round here; in dump mode the round stays in
                        // Sending until the cleared message arrives.
                        sendDumpCommand = !sendDumpCommand
                        logState = DumpState.Done
                        lastStateTime = System.currentTimeMillis()
                    }
                } else {
                    logState = DumpState.Done
                    lastStateTime = System.currentTimeMillis()
                    val statusCode = response.code()
                    AppLogger.logException(Throwable("Failed to send Calbevo logs code: $statusCode"))
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                // sendDumpCommand is left as is, so the next round after five minutes repeats the
                // same command.
                logState = DumpState.Done
                lastStateTime = System.currentTimeMillis()
                AppLogger.log("send Calbevo logs, onFailure, $t")
            }
        })
    }

    private enum class DumpState {
        Fetching,
        Sending,
        Done
    }
}
