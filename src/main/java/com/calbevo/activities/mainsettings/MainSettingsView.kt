/*
 * Screen operations the presenter drives: six show a settings page in place and four start other
 * screens.
 */
package com.calbevo.activities.mainsettings

interface MainSettingsView {
    fun showSynchronizationSettings()
    fun showRootSettings()
    fun showPermissionsSettings()
    fun showAboutApp()
    fun showNotificationSettings()
    fun showUnitsDatesSettings()

    fun openSupport()
    fun openPrivacyPolicy()
    fun openWalkthrough()
    fun openLabel()
}
