/*
 * Log upload request body with a value, a type and an optional CPU serial.
 */
package com.calbevo.models

import androidx.annotation.Keep

@Keep
data class SendCalbevoLogsRequest(
    val value: String,
    val type: String,
    val cpuSerial: String?
)
