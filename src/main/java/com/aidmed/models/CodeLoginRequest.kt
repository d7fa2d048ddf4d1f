package com.aidmed.models

import androidx.annotation.Keep

@Keep
class CodeLoginRequest(
    var code: Int,
    var identifier: String
)
