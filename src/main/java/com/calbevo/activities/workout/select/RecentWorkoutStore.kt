/*
 * Keeps up to five recently used workout types, most recent first, in private shared preferences.
 * Each addRecent call loads the stored list, reorders it and writes it back, and
 * getRecentWorkoutTypes turns the stored names back into enum values.
 */
package com.calbevo.activities.workout.select

import android.content.Context

import com.calbevo.activities.workout.WorkoutType

class RecentWorkoutStore(
    context: Context,
) {
    val workoutTypes = WorkoutType.values()

    private val prefs =
        context.getSharedPreferences("recent-workout-type", Context.MODE_PRIVATE)

    private val key = "last_workouts"
    private val maxSize = 5

    // Names are stored as a single ";"-separated string, most recent first.
    private fun loadRecentNames(): MutableList<String> {
        val raw = prefs.getString(key, null)
        // The empty check matters because splitting an empty string gives one empty name, not an
        // empty list.
        return raw?.takeIf { it.isNotEmpty() }
            ?.split(";")
            ?.toMutableList()
            ?: mutableListOf()
    }

    // Moves the type to the front; new entries drop the oldest one beyond maxSize.
    fun addRecent(workoutType: WorkoutType) {
        val recent = loadRecentNames()
        val name = workoutType.name
        if (!recent.contains(name)) {
            recent.add(0, name)
            // For example, with [A,B,C,D,E] stored, adding F gives [F,A,B,C,D].
            if (recent.size > maxSize) {
                recent.removeAt(recent.size - 1)
            }
        } else {
            recent.remove(name)
            recent.add(0, name)
        }
        prefs.edit().putString(key, recent.joinToString(";")).apply()
    }

    fun getRecentWorkoutTypes(): List<WorkoutType> {
        // valueOf throws if a stored name matches no current enum constant.
        return loadRecentNames().map { WorkoutType.valueOf(it) }
    }
}
