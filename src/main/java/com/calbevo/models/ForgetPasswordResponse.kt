/*
 * Holds a reply's nullable message text; @Keep stops shrinking from renaming it.
 */
package com.calbevo.models

import androidx.annotation.Keep

@Keep
class ForgetPasswordResponse {
    var message: String? = null
}
