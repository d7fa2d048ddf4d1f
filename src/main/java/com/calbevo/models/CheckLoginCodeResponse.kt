/*
 * Response model pairing a login-code check message with the identifier's type string.
 */
package com.calbevo.models

import androidx.annotation.Keep

@Keep
data class CheckLoginCodeResponse(
    val message: String,
    val identifierType: String
)
