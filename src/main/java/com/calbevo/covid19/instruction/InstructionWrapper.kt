/*
 * Holds one InstructionType, fixed at construction, and returns it unchanged.
 */
package com.calbevo.covid19.instruction

class InstructionWrapper constructor(private val instructionType: InstructionType) {
    fun getInstructionType(): InstructionType {
        return this.instructionType
    }
}
