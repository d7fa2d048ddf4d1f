/*
 * Maps each symptom level to its shown label and to a private score, which getValue returns
 * unchanged.
 */
package com.calbevo.covid19.questionnaire

/**
 * How strong a symptom (cough, breathlessness) is; getValue is the number sent with the
 * questionnaire, on the 1/3/5 scale of WellBeing, 0 for none.
 */
enum class Intensity(val label: String, private val score: Int) {
    None("Brak", 0),
    Mild("Łagodne", 1),
    Moderate("Umiarkowane", 3),
    Severe("Silne", 5);

    fun getValue(): Int = score
}
