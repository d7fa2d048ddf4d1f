package com.calbevo.log

/**
 * Turns the compressed bytes of a signal into the text sent in a session's JSON.
 */
interface Encoder {
    fun encode(input: ByteArray): String
}
