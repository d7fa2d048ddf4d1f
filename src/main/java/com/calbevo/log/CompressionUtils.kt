/*
 * Turns a slice of a float array into gzip-compressed little-endian bytes and back. decompress
 * also drops trailing zero floats, so [1f, 2f, 0f] comes back from a round trip as [1f, 2f]. Both
 * methods log an IOException as a warning and return null.
 */
package com.calbevo.log

import android.util.Log
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object CompressionUtils {
fun compress(values: FloatArray, start: Int, end: Int): ByteArray? {
    // Each float takes 4 bytes, so start 2 and end 5 gives 12 bytes. The range must satisfy 0 ≤
    // start ≤ end ≤ values.size, or allocate or indexing throws outside the IOException catch.
    val buffer = ByteBuffer.allocate((end - start) * 4)
    buffer.order(ByteOrder.LITTLE_ENDIAN)
    for (i in start until end) {
        buffer.putFloat(values[i])
    }
    val bytesIn = buffer.array()

    return try {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // use closes the gzip stream, which writes its trailer before toByteArray copies the
        // bytes.
        GZIPOutputStream(byteArrayOutputStream).use { gzipOutputStream ->
            gzipOutputStream.write(bytesIn, 0, bytesIn.size)
        }
        byteArrayOutputStream.toByteArray()
    } catch (e: IOException) {
        e.message?.let { Log.w("CompressionUtils", it) }
        null
    }
}

fun decompress(input: ByteArray): FloatArray? {
    return try {
        ByteArrayInputStream(input).use { byteArrayInputStream ->
            GZIPInputStream(byteArrayInputStream).use { gzipInputStream ->
                val buffer = ByteArray(1024)
                val out = ByteArrayOutputStream()
                var len: Int
                // read returns -1 at the end of the stream, which ends the loop.
                while (gzipInputStream.read(buffer).also { len = it } > 0) {
                    out.write(buffer, 0, len)
                }
                gzipInputStream.close()
                out.close()
                val byteArray = out.toByteArray()
                // Leftover bytes are ignored, so 10 bytes give 2 floats.
                val floatArray = FloatArray(byteArray.size / 4)
                for (i in floatArray.indices) {
                    val buf = ByteArray(4) { byteArray[i * 4 + it] }
                    floatArray[i] =
                        ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).float
                }
                // Trailing zeros are padding and are dropped
                var lastNonZeroIndex = -1
                // If every value is zero, lastNonZeroIndex stays -1 and the result is empty.
                for (i in floatArray.indices.reversed()) {
                    if (floatArray[i] != 0f) {
                        lastNonZeroIndex = i
                        break
                    }
                }
                floatArray.copyOfRange(
                    0,
                    lastNonZeroIndex + 1
                )
            }
        }
    } catch (e: IOException) {
        e.message?.let { Log.w("CompressionUtils", it) }
        null
    }
}
}
