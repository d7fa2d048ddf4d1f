/*
 * Checks two parts of the component list. The view model keeps a saved workout order when it
 * reloads, and it leaves out every type that is not available in workouts. A recycled adapter row
 * reports a checkbox click only for the component it was last bound to. The model test loads,
 * saves and reloads in that order, because the reload is what reads the saved list back.
 */
package com.calbevo.dashboard.component_list

import android.app.Application
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.calbevo.activities.workout.WorkoutType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComponentListTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun aSavedWorkoutListComesBackWithoutTheTypesWorkoutsExclude() {
        val model = ComponentListViewModel(app)
        model.loadWorkoutComponents(WorkoutType.RUNNING)
        // Reversing the loaded list gives an order that differs from the default, so a reload that
        // ignored the saved list would fail the assertion below.
        model.saveComponents(model.components.value!!.reversed())
        model.loadWorkoutComponents(WorkoutType.RUNNING)
        val types = model.components.value!!.map { it.type }
        // The expected list is every type with availableInWorkout, in reversed order. If the view
        // model dropped the saved order or let an excluded type through, the list would not match.
        assertEquals(ComponentType.values().filter { it.availableInWorkout }.reversed(), types)
    }

    @Test
    fun aRecycledRowTogglesOnlyTheComponentItShows() {
        val first = ComponentModel(ComponentType.HeartRate, true)
        val second = ComponentModel(ComponentType.HrvComponenent, false)
        val toggled = ArrayList<Pair<Int, Boolean>>()
        val adapter = ComponentListAdapter(listOf(0L to first, 1L to second)) { position, enabled -> toggled += position to enabled }
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        // Binding the same holder first to position 0 and then to 1 is what recycling looks like.
        // Neither bind may fire the toggle callback or change the first model's enabled flag.
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertTrue(toggled.isEmpty())
        assertTrue(first.enabled)

        // The click must reach only the component from the last bind, position 1. That component
        // goes from disabled to enabled.
        holder.checkBox.performClick()
        assertEquals(listOf(1 to true), toggled)
        assertTrue(second.enabled)
    }
}
