/*
 * Request body carrying the nullable email for a password reset.
 */
package com.calbevo.models

import androidx.annotation.Keep

@Keep
class ForgetPasswordRequest(
    var email: String?
)
