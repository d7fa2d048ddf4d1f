/*
 * Holds a reply's nullable message, the same shape as ForgetPasswordResponse.
 */
package com.calbevo.models

import androidx.annotation.Keep

@Keep
class RegisterResponse {
    var message: String? = null
}
