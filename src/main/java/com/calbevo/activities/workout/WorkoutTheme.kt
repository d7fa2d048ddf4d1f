/*
 * Extension functions that hand back AppTypography's own text styles unchanged, plus a property
 * that reads the application's isDistanceFeet flag. Each one is a plain pass-through, so a style
 * changed in the theme changes on every workout screen that calls it here.
 */
package com.calbevo.activities.workout

import androidx.compose.ui.text.TextStyle
import com.calbevo.CalbevoApplication
import com.calbevo.theme.AppTypography

// The theme's text styles and the app's settings under the names the workout screens use.

internal fun AppTypography.dashboardMetricLarge(): TextStyle = dashboardMetricLarge

internal fun AppTypography.title(): TextStyle = title

internal fun AppTypography.workoutSubtitle(): TextStyle = workoutSubtitle

internal fun AppTypography.workoutSecondaryLabel(): TextStyle = workoutSecondaryLabel

internal fun AppTypography.actionLabel(): TextStyle = actionLabel

internal fun AppTypography.sectionHeader(): TextStyle = sectionHeader

internal fun AppTypography.dialogBodyText(): TextStyle = dialogBodyText

/**
 * The same value as isDistanceFeet, read each time the property is accessed; nothing is cached.
 */
internal val CalbevoApplication.isFeetPreferred: Boolean
    get() = isDistanceFeet
