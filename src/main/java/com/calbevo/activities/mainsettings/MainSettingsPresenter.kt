/*
 * Actions the settings pages call on their presenter, plus ScreenCallbacks lifecycle hooks: five
 * open sub-pages and four open other screens.
 */
package com.calbevo.activities.mainsettings

import com.calbevo.ui.ScreenCallbacks

interface MainSettingsPresenter : ScreenCallbacks {

    fun openSynchronization()
    fun openPermissions()
    fun openAboutApp()
    fun openUnitsDates()
    fun openNotifications()

    fun openSupport()
    fun openPrivacyPolicy()
    fun openWalkthrough()
    fun openLabel()
}
