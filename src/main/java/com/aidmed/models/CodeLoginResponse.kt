/*
 * A nullable nested token whose value starts empty; @Keep keeps both classes through shrinking.
 */
package com.aidmed.models

import androidx.annotation.Keep

/** The bearer token of the account the code belongs to. */
@Keep
class CodeLoginResponse {
    var token: Token? = null

    @Keep
    class Token {
        var value: String = ""
    }
}
