/*
 * Coarse battery charge steps from Low to Full, plus Unknown.
 */
package com.calbevo.covid19.examination

enum class BatteryLevel {
    Unknown,
    Low,
    Half,
    ThreeQuarters,
    Full,
}
