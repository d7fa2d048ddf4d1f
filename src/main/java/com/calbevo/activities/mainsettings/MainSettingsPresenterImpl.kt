/*
 * Passes every navigation request to the MainSettingsView and remembers whether a sub-page is
 * open. The constructor registers itself on the view, so the view must be a MainSettingsFragment
 * or the cast throws.
 */
package com.calbevo.activities.mainsettings

class MainSettingsPresenterImpl(mViewMainSettings: MainSettingsView) : MainSettingsPresenter {

    private val view: MainSettingsView = mViewMainSettings
    /**
     * Set only by the five open calls that show a sub-page, not by those that start another
     * screen; cleared by handleBackPress.
     */
    private var pendingNavigation = false

    init {
        (mViewMainSettings as MainSettingsFragment).setPresenter(this)
    }

    override fun onAction() {
    }

    override fun onCancel() {
    }

    override fun openSynchronization() {
        pendingNavigation = true
        view.showSynchronizationSettings()
    }

    override fun openNotifications() {
        pendingNavigation = true
        view.showNotificationSettings()
    }

    override fun openUnitsDates() {
        pendingNavigation = true
        view.showUnitsDatesSettings()
    }

    override fun openPrivacyPolicy() {
        view.openPrivacyPolicy()
    }

    override fun openWalkthrough() {
        view.openWalkthrough()
    }

    override fun openLabel() {
        view.openLabel()
    }

    override fun openPermissions() {
        pendingNavigation = true
        view.showPermissionsSettings()
    }

    override fun openAboutApp() {
        pendingNavigation = true
        view.showAboutApp()
    }

    override fun openSupport() {
        view.openSupport()
    }

    /**
     * Returns whether the activity should perform its default back. Example: openNotifications
     * sets the flag, the first back shows the root page and returns false, and the next back
     * returns true, so the activity closes.
     */
    fun handleBackPress(): Boolean {
        return if (pendingNavigation) {
            pendingNavigation = false
            view.showRootSettings()
            false
        } else {
            true
        }
    }
}
