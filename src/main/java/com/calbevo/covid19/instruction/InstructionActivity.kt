/*
 * Shows an instruction screen chosen by an enum passed in the launching intent. createIntent
 * stores the constant's name, which onCreate turns back into an InstructionType for the Compose
 * content.
 */
package com.calbevo.covid19.instruction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import com.calbevo.theme.CalbevoTheme

class InstructionActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before setContent reads it.
     */
    private lateinit var viewModel: InstructionWrapper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra must exist and name an InstructionType constant, which createIntent
        // guarantees.
        val instructionType = intent?.getStringExtra(PARAM_INSTRUCTION_TYPE)!!
        viewModel = InstructionWrapper(InstructionType.valueOf(instructionType))

        setContent {
            CalbevoTheme {
                InstructionContent(viewModel)
            }
        }
    }

    companion object {
        private const val PARAM_INSTRUCTION_TYPE = "PARAM_INSTRUCTION_TYPE"

        fun createIntent(context: Context, instructionType: InstructionType): Intent {
            val intent = Intent(context, InstructionActivity::class.java)
            intent.putExtra(PARAM_INSTRUCTION_TYPE, instructionType.name)
            return intent
        }
    }
}
