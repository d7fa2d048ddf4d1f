/*
 * Writes each analytics event as one fixed text line through AppLogger; no event carries any extra
 * data.
 */
package com.calbevo.managers

import android.app.Application
import android.content.Context
import com.calbevo.log.AppLogger

/**
 * The app's analytics events; they go to the app's log.
 */
object AnalyticsManager {
    /** Runs before AppLogger.init, so it logs nothing. */
    fun initialize(application: Application) {
    }

    /**
     * Each call writes its own line, so repeated events give repeated lines.
     */
    fun logSignUp() = AppLogger.log("analytics: sign_up")

    fun logTutorialStart(context: Context) = AppLogger.log("analytics: tutorial_begin")

    fun logTutorialComplete(context: Context) = AppLogger.log("analytics: tutorial_complete")
}
