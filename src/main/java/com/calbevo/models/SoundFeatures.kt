/*
 * Turns a flat list of float readings into per-feature columns and stores each column as
 * compressed, Base64-encoded text. create splits the list into records of SoundFeatureType.count()
 * values each. It copies every record's values into one array per feature, using that feature's
 * index, then passes each array through toBase64. The resulting object holds only these strings;
 * it is Serializable, and @Keep protects it from code shrinking.
 */
package com.calbevo.models

import android.util.Base64
import androidx.annotation.Keep
import com.calbevo.log.CompressionUtils
import java.io.Serializable

@Keep
data class SoundFeatures(
    val cov: String?,
    val cov_2: String?,
    val power: String?,
    val mobility: String?,
    val complexity: String?,
    val kurt: String?,
    val mean: String?,
    val zero_cross: String?,
    val max: String?,
    val flt_0: String?,
    val flt_1: String?,
    val flt_2: String?,
    val flt_3: String?,
    val flt_4: String?
) : Serializable {
    companion object {
        /**
         * Each record is one row. For example, with count n, a list of 3n values gives three
         * records, so every array has size 3 and mean[1] holds the value at the mean index of the
         * second record. An empty list gives empty arrays. If the final chunk is shorter and a
         * feature index lies past its end, the read throws IndexOutOfBoundsException.
         */
        fun create(list: List<Float>): SoundFeatures {
            val chunks = list.chunked(SoundFeatureType.count())
            val cov = FloatArray(chunks.size) { 0f }
            val cov_2 = FloatArray(chunks.size) { 0f }
            val power = FloatArray(chunks.size) { 0f }
            val mobility = FloatArray(chunks.size) { 0f }
            val complexity = FloatArray(chunks.size) { 0f }
            val kurt = FloatArray(chunks.size) { 0f }
            val mean = FloatArray(chunks.size) { 0f }
            val zero_cross = FloatArray(chunks.size) { 0f }
            val max = FloatArray(chunks.size) { 0f }
            val flt_0 = FloatArray(chunks.size) { 0f }
            val flt_1 = FloatArray(chunks.size) { 0f }
            val flt_2 = FloatArray(chunks.size) { 0f }
            val flt_3 = FloatArray(chunks.size) { 0f }
            val flt_4 = FloatArray(chunks.size) { 0f }
            // Chunking again yields the same records as chunks, so index always stays within each
            // array's size.
            list.chunked(SoundFeatureType.count()).forEachIndexed { index, record ->
                cov[index] = record[SoundFeatureType.cov.index].toFloat()
                cov_2[index] = record[SoundFeatureType.cov_2.index].toFloat()
                power[index] = record[SoundFeatureType.power.index].toFloat()
                mobility[index] = record[SoundFeatureType.mobility.index].toFloat()
                complexity[index] = record[SoundFeatureType.complexity.index].toFloat()
                kurt[index] = record[SoundFeatureType.kurt.index].toFloat()
                mean[index] = record[SoundFeatureType.mean.index].toFloat()
                zero_cross[index] = record[SoundFeatureType.zero_cross.index].toFloat()
                max[index] = record[SoundFeatureType.max.index].toFloat()
                flt_0[index] = record[SoundFeatureType.flt_0.index].toFloat()
                flt_1[index] = record[SoundFeatureType.flt_1.index].toFloat()
                flt_2[index] = record[SoundFeatureType.flt_2.index].toFloat()
                flt_3[index] = record[SoundFeatureType.flt_3.index].toFloat()
                flt_4[index] = record[SoundFeatureType.flt_4.index].toFloat()
            }
            return SoundFeatures(
                cov.toBase64(),
                cov_2.toBase64(),
                power.toBase64(),
                mobility.toBase64(),
                complexity.toBase64(),
                kurt.toBase64(),
                mean.toBase64(),
                zero_cross.toBase64(),
                max.toBase64(),
                flt_0.toBase64(),
                flt_1.toBase64(),
                flt_2.toBase64(),
                flt_3.toBase64(),
                flt_4.toBase64()

            )
        }

        /**
         * Compresses the whole array. A null result from compress becomes an empty byte array
         * instead of failing, and the DEFAULT flag adds line breaks to the encoded text.
         */
        private fun FloatArray.toBase64(): String {
            val byteArray = CompressionUtils.compress(this, 0, size) ?: ByteArray(0)
            return Base64.encodeToString(byteArray, Base64.DEFAULT)
        }
    }
}
