/*
 * Login response model holding a nullable token, which is null by default.
 */
package com.calbevo.models

import androidx.annotation.Keep

@Keep
class LoginResponse {
    var token: String? = null
}
