/*
 * Parses a dotted version string into major, minor and patch numbers and orders versions
 * numerically, part by part; equality follows that ordering, so strings written differently can be
 * equal.
 */
package com.calbevo.sdk.communication

class SdkVersion(private val versionString: String) : Comparable<SdkVersion?> {
    private val major: Int
    private val minor: Int
    private val patch: Int

    init {
        val parts = versionString.split(".")

        // Only the first three parts are stored; a missing or non-numeric part becomes 0, so
        // "3.beta" gives 3.0.0.
        major = parts.getOrNull(0)?.toIntOrNull() ?: 0
        minor = parts.getOrNull(1)?.toIntOrNull() ?: 0
        patch = parts.getOrNull(2)?.toIntOrNull() ?: 0
    }

    fun getMinor(): Int {
        return minor
    }

    override fun compareTo(other: SdkVersion?): Int {
        if (other == null) return 1

        // This re-splits the raw string. As in init, missing or non-numeric parts count as 0, e.g.
        // "1.2" equals "1.2.0" and "2.x" equals "2.0".
        val thisParts = this.versionString.split(".")
        val otherParts = other.versionString.split(".")

        // Every part is compared as a number, so "1.10" is greater than "1.9" because 10 > 9.
        val length = maxOf(thisParts.size, otherParts.size)
        for (i in 0 until length) {
            val thisPart = if (i < thisParts.size) thisParts[i].toIntOrNull() ?: 0 else 0
            val otherPart = if (i < otherParts.size) otherParts[i].toIntOrNull() ?: 0 else 0

            if (thisPart < otherPart) return -1
            if (thisPart > otherPart) return 1
        }

        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other === null) return false
        if (javaClass != other.javaClass) return false

        // "01.2" equals "1.2", since both parse to 1 and then 2.
        return this.compareTo(other as SdkVersion) == 0
    }
}
