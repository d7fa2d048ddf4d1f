/*
 * Request pairing a login code with an identifier, kept intact when the app is shrunk.
 */
package com.aidmed.models

import androidx.annotation.Keep

@Keep
class CodeLoginRequest(
    var code: String,
    var identifier: String
)
