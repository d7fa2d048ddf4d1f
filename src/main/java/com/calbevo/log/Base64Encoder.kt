/*
 * Encodes bytes as Android Base64 text in DEFAULT mode, with line breaks.
 */
package com.calbevo.log

import android.util.Base64

class Base64Encoder: Encoder {
    override fun encode(input: ByteArray): String {
        return Base64.encodeToString(input, Base64.DEFAULT)
    }
}
