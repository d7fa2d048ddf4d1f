/*
 * Keeps one top-level Compose state flag for the examination screen's device help, plus a function
 * that sets it to true; any composable that reads the flag recomposes when it changes.
 */
package com.calbevo.covid19.examination.animation

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * True while the help choice (instructions for the pulse oximeter, the band and the cannula) is
 * open on the examination screen.
 */
internal val deviceHelpOpened: MutableState<Boolean> = mutableStateOf(false)

/**
 * Opens the device help of the examination screen, from a card's "?" button.
 */
fun openDeviceHelp(context: Context) {
    deviceHelpOpened.value = true
}
