/*
 * A no-argument callback that opens the instruction screen for the Aidmed instruction type,
 * building the intent through InstructionActivity.createIntent with the held context.
 */
package com.calbevo.covid19.examination.animation

import android.content.Context
import com.calbevo.covid19.instruction.InstructionActivity
import com.calbevo.covid19.instruction.InstructionType

internal class OpenInstructionsAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        context.startActivity(InstructionActivity.createIntent(context, InstructionType.Aidmed))
    }
}
