/*
 * Shows a Compose workout picker and hands the chosen type back as an activity result. Picking a
 * type records it in RecentWorkoutStore, swaps the default cancelled result for RESULT_OK with an
 * intent carrying the type's name, then finishes.
 */
package com.calbevo.activities.workout.select

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material.Scaffold
import androidx.activity.compose.setContent
import com.calbevo.theme.CalbevoTheme

class SelectWorkoutActivity : AppCompatActivity() {

    private lateinit var viewModel: RecentWorkoutStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Default when the user leaves without choosing: RESULT_CANCELED with no data; a choice
        // replaces it.
        setResult(RESULT_CANCELED)

        viewModel = RecentWorkoutStore(this)

        setContent {
            CalbevoTheme {
                Scaffold { _ ->
                    SelectWorkoutView(viewModel) {
                        viewModel.addRecent(it)

                        val intent = Intent("ACTION_SELECT_WORKOUT_TYPE")
                        // Only the name string is sent under this key, so a reader of the result
                        // gets a name rather than the type object.
                        intent.putExtra("PARAM_WORKOUT_TYPE", it.name)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }
}
