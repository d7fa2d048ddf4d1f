/*
 * Three well-being answers, each carrying the label text shown for that answer.
 */
package com.calbevo.covid19.questionnaire

/**
 * The answers to "Samopoczucie"; QuestionnaireViewModel sends them as 1, 3 and 5.
 */
enum class WellBeing(val label: String) {
    Good("Dobre"),
    Ok("W porządku"),
    AverageOrBad("Średnie lub złe"),
}
