/*
 * Holds a nullable email and password, the same shape as LoginRequest.
 */
package com.calbevo.models

import androidx.annotation.Keep

@Keep
class RegisterRequest(
    var email: String?,
    var password: String?
)
