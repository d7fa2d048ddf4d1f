/*
 * Stores the ordered component list in shared preferences as Gson JSON, under a key chosen by
 * loadDashboardComponents or loadWorkoutComponents. One of those two must run first, because
 * restoreSavedComponents and saveComponents read componentsKey. A saved list is used only if its
 * stored version is at least 3. Otherwise the load falls back to defaults with every component
 * enabled. Types absent from a saved list are appended, disabled. Observers read the result
 * through components.
 */
package com.calbevo.dashboard.component_list

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calbevo.activities.workout.WorkoutType
import com.calbevo.log.AppLogger
import com.google.gson.Gson

class ComponentListViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Reading this before either load function has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var componentsKey: String

    private val _components = MutableLiveData<List<ComponentModel>>(listOf())
    val components: LiveData<List<ComponentModel>> get() = _components

    private val preferences: SharedPreferences
        get() = getApplication<Application>().getSharedPreferences("com.calbevo.calbevo.component_preferences", Context.MODE_PRIVATE)

    /**
     * Returns true only when a saved list at version 3 or later was restored. When it returns
     * false, _components is left unchanged.
     */
    private fun loadComponents(): Boolean {
        val json = preferences.getString(componentsKey, null)
        if (json != null) {
            // The version lives under the list key plus a suffix, for example
            // "dashboard_version_key". When it is missing, the version counts as 0.
            val version = preferences.getInt("${componentsKey}_version_key", 0)

            // If preferences contain latest version, restore component list.
            return if (version >= 3) {
                val savedComponents = Gson().fromJson(json, Array<ComponentModel>::class.java).toList()
                // A saved workout list gains only the types available in workouts.
                val missingComponents = ComponentType.values()
                    .filter { type -> savedComponents.none { it.type == type } }
                    .filter { type -> type.availableInWorkout || !componentsKey.startsWith("workout_") }
                    .map { type -> ComponentModel(type, false) }

                AppLogger.log("Load Components: ${savedComponents.map { "${it.type.name} (${it.enabled})" }.joinToString(", ")}")
                // Saved items keep their order, and any missing types follow. For example, a
                // workout list saved as HeartRate and HeartZone gains SkinTemperature,
                // RespirationComponent and HrvComponenent, all disabled, but not Calories.
                _components.value = savedComponents + missingComponents
                true
            } else false
        } else return false
    }

    fun restoreSavedComponents() {
        // The Boolean result is ignored, so with nothing saved the current list stays as it is.
        loadComponents()
    }

    fun saveComponents(components: List<ComponentModel>) {
        _components.value = components

        AppLogger.log("Save Components: ${_components.value!!.map { "${it.type.name} (${it.enabled})" }.joinToString(", ")}")

        preferences
            .edit()
            .putString(componentsKey, Gson().toJson(_components.value!!.toTypedArray()))
            .putInt("${componentsKey}_version_key", 3)
            .apply()
    }

    fun loadDashboardComponents() {
        componentsKey = "dashboard"
        if (!loadComponents()) {
            AppLogger.log("No components")
            // Every type, enabled, in the order the enum declares them.
            _components.value = ComponentType.values().map { ComponentModel(it, true) }
        }
    }

    fun loadWorkoutComponents(workoutType: WorkoutType) {
        // Each workout type keeps its own list under its own key.
        componentsKey = "workout_${workoutType.apiKey}"
        if (!loadComponents()) {
            // Workout defaults leave out any type not available in workouts, which here means
            // Calories.
            _components.value = ComponentType.values().filter { it.availableInWorkout }.map { ComponentModel(it, true) }
        }
    }

    override fun onCleared() {}

}
