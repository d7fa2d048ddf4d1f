/*
 * When invoked, starts the Pulsox instruction activity from the captured context and does nothing
 * more.
 */
package com.calbevo.covid19.examination.animation

import android.content.Context
import com.calbevo.covid19.instruction.InstructionActivity
import com.calbevo.covid19.instruction.InstructionType

private class PulsoxHelpAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        // Builds the intent and starts it in one step.
        context.startActivity(InstructionActivity.createIntent(context, InstructionType.Pulsox))
    }
}
