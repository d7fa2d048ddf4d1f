/*
 * Response model carrying a nullable update URL, preserved through code shrinking by @Keep.
 */
package com.calbevo.models

import androidx.annotation.Keep

@Keep
data class CheckForUpdateResponse(
    val url: String?
)
