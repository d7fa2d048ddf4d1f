/*
 * Lists the instruction kinds InstructionActivity can show, passed by constant name.
 */
package com.calbevo.covid19.instruction

enum class InstructionType {
    Pulsox,
    Aidmed,
    NasalCannula
}
