/*
 * Screen for reordering and toggling components. onCreate reads the mode from the intent, plus a
 * workout type in Workout mode, and loads the matching list into the view model. Only then does it
 * build a ComponentListState and a drag list, because both read viewModel.components. The adapter
 * and the state wrap the same ComponentModel objects, so a checkbox toggle changes models the
 * state also holds. Both are handed to a Compose screen inside the app theme.
 */
package com.calbevo.dashboard.component_list

import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calbevo.activities.workout.WorkoutType
import com.calbevo.theme.CalbevoTheme

class EditComponentsActivity : AppCompatActivity() {

    /**
     * viewModels() ties the model to this activity, so it lasts through configuration changes.
     */
    val viewModel: ComponentListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra must be the exact name of an enum constant, or valueOf throws. When the extra
        // is absent, the mode is Dashboard.
        val mode = if (intent?.hasExtra("PARAM_COMPONENT_LIST_MODE") == true) {
            ComponentListState.ComponentListMode.valueOf(intent?.getStringExtra("PARAM_COMPONENT_LIST_MODE")!!)
        } else ComponentListState.ComponentListMode.Dashboard

        // as? yields null when the extra is missing or is of another type. Workout mode needs a
        // WorkoutType here.
        val workoutType = intent?.getSerializableExtra("PARAM_WORKOUT_TYPE") as? WorkoutType

        when (mode) {
            ComponentListState.ComponentListMode.Dashboard -> viewModel.loadDashboardComponents()
            ComponentListState.ComponentListMode.Workout -> viewModel.loadWorkoutComponents(workoutType!!)
        }

        val state = ComponentListState(this, mode)
        state.populateItems(viewModel)

        val listView = EditComponentsDragList(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setDragListListener(EditComponentsDragListener(this@EditComponentsActivity))
            setLayoutManager(LinearLayoutManager(this@EditComponentsActivity, RecyclerView.VERTICAL, false))

            // The ids are starting indexes: the third component gets id 2 and keeps it when moved.
            val components = viewModel.components.value!!.mapIndexed { index, componentModel ->
                Pair(index.toLong(), componentModel)
            }
            setAdapter(ComponentListAdapter(components, ComponentToggleLambda(this@EditComponentsActivity)), true)
            // Only vertical dragging is enabled, matching the vertical layout manager.
            setCanDragHorizontally(false)
            setCanDragVertically(true)
        }

        setContent {
            CalbevoTheme {
                ComponentListScreen(state, listView)
            }
        }
    }

}
