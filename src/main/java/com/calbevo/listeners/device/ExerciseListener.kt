/*
 * Callback delivering one Exercise value, and it is not a BaseListener.
 */
package com.calbevo.listeners.device

import com.calbevo.sdk.communication.Exercise

interface ExerciseListener {
    fun onExercise(exercise: Exercise)
}
