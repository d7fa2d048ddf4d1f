/*
 * Lists the supported workout kinds. Each kind carries its label, its icon, the event-type string
 * used on the server and whether a map is shown. fromType maps a server event type back to a kind.
 */
package com.calbevo.activities.workout

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.aidmed.R

/**
 * The kinds of workout. apiKey is the user event type the workout is posted under; only the
 * outdoor kinds record a GPS track and show a map.
 */
enum class WorkoutType(
    @StringRes val stringId: Int,
    @DrawableRes val icon: Int,
    val apiKey: String,
    val isMapShown: Boolean
) {
    /**
     * The order of the entries is the order that values() returns, so it sets the order of the
     * picker's full list and the order in which fromType searches.
     */
    RUNNING(R.string.workout_running, R.drawable.ic_workout_running, "running", true),
    WALKING(R.string.workout_walking, R.drawable.ic_workout_walking, "walking", true),
    CYCLING(R.string.workout_cycling, R.drawable.ic_workout_cycling, "cycling", true),
    GYM(R.string.workout_gym, R.drawable.ic_workout_gym, "gym", false),
    YOGA(R.string.workout_yoga, R.drawable.ic_workout_yoga, "yoga", false);

    /**
     * fromType compares apiKey for exact, case-sensitive equality. A null type never matches
     * because no apiKey is null, so null or unknown types give null.
     */
    companion object {
        /** The workout type of a user event type; null for events that are not workouts. */
        fun fromType(type: String?): WorkoutType? = values().firstOrNull { it.apiKey == type }
    }
}
