/*
 * Zero-argument callback that opens InstructionActivity on the nasal cannula instructions, started
 * from the stored Context each time it is invoked.
 */
package com.calbevo.covid19.examination.animation

import android.content.Context
import com.calbevo.covid19.instruction.InstructionActivity
import com.calbevo.covid19.instruction.InstructionType

internal class InstructionLauncher(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(
            InstructionActivity.createIntent(context, InstructionType.NasalCannula)
        )
    }
}
