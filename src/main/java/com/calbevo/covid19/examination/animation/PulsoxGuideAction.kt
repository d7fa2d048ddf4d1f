/*
 * Function object that opens the Pulsox instruction screen from the stored context, with no
 * callback afterward.
 */
package com.calbevo.covid19.examination.animation

import android.content.Context
import com.calbevo.covid19.instruction.InstructionActivity
import com.calbevo.covid19.instruction.InstructionType

private class PulsoxGuideAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        // Only the launch happens here; nothing else follows.
        context.startActivity(InstructionActivity.createIntent(context, InstructionType.Pulsox))
    }
}
