/*
 * Fourteen entries at indexes 0 to 13, so count() is one past the highest index and gives the size
 * of a full feature array.
 */
package com.calbevo.models

/** The sound features the band sends per record, at their index in the record. */
enum class SoundFeatureType(val index: Int) {
    cov(0),
    cov_2(1),
    power(2),
    mobility(3),
    complexity(4),
    kurt(5),
    mean(6),
    zero_cross(7),
    max(8),
    flt_0(9),
    flt_1(10),
    flt_2(11),
    flt_3(12),
    flt_4(13);

    companion object {
        fun count() = entries.size
    }
}
