package com.calbevo.managers

import android.app.Application
import android.content.Context
import com.calbevo.log.AppLogger

/**
 * Stand-in for the analytics service, which is not rebuilt here: the events go to the app's log.
 */
object AnalyticsManager {
    /** Runs before AppLogger.init, so it logs nothing. */
    fun initialize(application: Application) {
    }

    fun logSignUp() = AppLogger.log("analytics: sign_up")

    fun logTutorialStart(context: Context) = AppLogger.log("analytics: tutorial_begin")

    fun logTutorialComplete(context: Context) = AppLogger.log("analytics: tutorial_complete")
}
