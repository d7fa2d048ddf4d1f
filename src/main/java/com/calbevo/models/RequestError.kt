/*
 * Error model pairing a required message with an optional numeric code.
 */
package com.calbevo.models

import androidx.annotation.Keep

@Keep
data class RequestError(
    var message: String,
    var code: Int?
)
