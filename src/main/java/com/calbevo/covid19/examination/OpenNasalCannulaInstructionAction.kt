/*
 * When invoked, launches the nasal cannula instruction activity from the stored context and then
 * calls the dismiss callback.
 */
package com.calbevo.covid19.examination

import android.content.Context
import com.calbevo.covid19.instruction.InstructionActivity
import com.calbevo.covid19.instruction.InstructionType

internal class OpenNasalCannulaInstructionAction(
    private val context: Context,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        context.startActivity(InstructionActivity.createIntent(context, InstructionType.NasalCannula))
        // The dismissal runs only after the launch has been requested.
        onDismiss()
    }
}
