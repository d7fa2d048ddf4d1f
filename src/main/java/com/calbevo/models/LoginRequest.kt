/*
 * Pairs a nullable email and password; @Keep stops shrinking from renaming them.
 */
package com.calbevo.models

import androidx.annotation.Keep

@Keep
class LoginRequest(
    var email: String?,
    var password: String?
)
