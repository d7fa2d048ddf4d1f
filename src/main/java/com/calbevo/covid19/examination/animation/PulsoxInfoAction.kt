/*
 * Opens the Pulsox instruction activity from the context captured at construction whenever it is
 * invoked.
 */
package com.calbevo.covid19.examination.animation

import android.content.Context
import com.calbevo.covid19.instruction.InstructionActivity
import com.calbevo.covid19.instruction.InstructionType

private class PulsoxInfoAction(private val context: Context): () -> Unit {
    override fun invoke() {
        // The intent comes from InstructionActivity's factory method.
        context.startActivity(InstructionActivity.createIntent(context, InstructionType.Pulsox))
    }
}
