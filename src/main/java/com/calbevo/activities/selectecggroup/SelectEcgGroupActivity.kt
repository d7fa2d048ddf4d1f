/*
 * Opens the daily examinations screen for the time range passed in the intent and renders its
 * groups with Compose inside the app scaffold.
 */
package com.calbevo.activities.selectecggroup

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent

import com.calbevo.theme.ReportScaffold

class SelectEcgGroupActivity : AppCompatActivity() {

    private var viewModel = SelectEcgGroupViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The range is set only when arg_to is present, and then arg_from must be present too.
        val to = intent.getStringExtra("arg_to")
        if (to != null) {
            viewModel.setRange(intent.getStringExtra("arg_from")!!, to)
        }

        setContent {
            ReportScaffold {
                SelectEcgGroupView(viewModel)
            }
        }

        // Each group loads in the order rate, then temperature, then respiration.
        viewModel.loadGroups()
    }
}
