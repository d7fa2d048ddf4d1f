/*
 * Shows the settings pages one at a time in its child container and carries out the
 * MainSettingsView calls from the presenter. The presenter arrives through setPresenter from the
 * presenter's own constructor, which runs before the queued add transaction reaches onCreateView,
 * so the root page can be built there. Each show method creates its page once per fragment
 * instance, sets the toolbar title and swaps the page in with a back-stack entry.
 * syncFragmentShown records whether the sync page is current, survives configuration changes in
 * the saved state, and controls the toolbar's list item.
 */
package com.calbevo.activities.mainsettings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import butterknife.BindView
import com.calbevo.CalbevoApplication
import com.calbevo.activities.mainsettings.preferences.AboutAppPreferenceFragment
import com.calbevo.activities.mainsettings.preferences.NotificationsPreferenceFragment
import com.calbevo.activities.mainsettings.preferences.PermissionsPreferenceFragment
import com.calbevo.activities.mainsettings.preferences.RootPreferenceFragment
import com.calbevo.activities.mainsettings.preferences.UnitsDatesPreferenceFragment
import com.calbevo.activities.mainsettings.sync.SyncSettingsFragment
import com.calbevo.activities.privacypolicy.PrivacyPolicyActivity
import com.calbevo.activities.support.SupportActivity
import com.calbevo.activities.syncstatus.SyncStatusActivity
import com.calbevo.activities.walkthrough.WalkthroughActivity
import com.calbevo.covid19.label.LabelActivity
import com.calbevo.ui.ButterKnifeFragment
import com.aidmed.R

class MainSettingsFragment : ButterKnifeFragment(), MainSettingsView {

    /**
     * Filled by bindViews in onCreateView and null before that, hence the safe calls on it.
     */
    @JvmField
    @BindView(R.id.toolbarSettings)
    var toolbarSettings: Toolbar? = null

    private var presenter: MainSettingsPresenter? = null

    /**
     * Cached so that repeat visits reuse the same page; a fresh instance created after recreation
     * starts with all of them null.
     */
    private var rootSettingsFragment: RootPreferenceFragment? = null
    private var notificationSettingsFragment: NotificationsPreferenceFragment? = null
    private var unitsDatesFragment: UnitsDatesPreferenceFragment? = null
    private var permissionsFragment: PermissionsPreferenceFragment? = null
    private var synchronizationFragment: SyncSettingsFragment? = null
    private var aboutAppFragment: AboutAppPreferenceFragment? = null

    /**
     * True only while the last page passed to showPreferenceFragment was the sync page.
     */
    private var syncFragmentShown = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main_settings, container, false)
        bindViews(view)

        // Lets the framework call onCreateOptionsMenu and onOptionsItemSelected here; the toolbar
        // becomes the activity's action bar, so the up arrow reaches the activity's
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(toolbarSettings)
        val actionBar: ActionBar? = (activity as AppCompatActivity).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        toolbarSettings?.setTitle(R.string.settings)
        // Depends on the presenter already being set; otherwise showRootSettings returns without
        // showing a page.
        // After a configuration change the child manager has restored the page shown before.
        if (savedInstanceState == null) showRootSettings()
        else syncFragmentShown = savedInstanceState.getBoolean(SYNC_FRAGMENT_SHOWN_KEY)

        return view
    }

    /**
     * The list item opens the sync status screen; every item, including that one, reports false.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.list -> {
            startActivity(Intent(context, SyncStatusActivity::class.java))
            false
        }
        else -> {
            false
        }
    }

    /**
     * onPause and onResume pass lifecycle events to the presenter's ScreenCallbacks; in
     * MainSettingsPresenterImpl both are empty.
     */
    override fun onPause() {
        super.onPause()
        presenter?.onCancel()
    }

    /**
     * Inflates through the activity's inflater and hides the list item unless the sync page is
     * showing; runs again each time showPreferenceFragment invalidates the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity?.menuInflater?.inflate(R.menu.settings, menu)
        menu.findItem(R.id.list).isVisible = syncFragmentShown
    }

    override fun onResume() {
        super.onResume()
        presenter?.onAction()
    }

    /**
     * Saved so that the menu item's visibility matches the page the child manager restores.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SYNC_FRAGMENT_SHOWN_KEY, syncFragmentShown)
    }

    override fun showSynchronizationSettings() {
        if (synchronizationFragment == null) {
            // With no presenter and no cached page, this returns without changing the page or the
            // title.
            if (presenter == null) return

            synchronizationFragment = SyncSettingsFragment()
        }
        toolbarSettings?.setTitle(R.string.synchronization_settings)
        showPreferenceFragment(synchronizationFragment)
    }

    override fun showNotificationSettings() {
        if (notificationSettingsFragment == null) {
            notificationSettingsFragment = NotificationsPreferenceFragment()
        }
        toolbarSettings?.setTitle(R.string.notifications_settings)
        showPreferenceFragment(notificationSettingsFragment)
    }

    override fun showUnitsDatesSettings() {
        if (unitsDatesFragment == null) {
            unitsDatesFragment = UnitsDatesPreferenceFragment()
        }
        toolbarSettings?.setTitle(R.string.units_dates_settings)
        showPreferenceFragment(unitsDatesFragment)
    }

    /**
     * The `?: return` inside apply exits the whole method, leaving rootSettingsFragment null and
     * nothing shown, so a later call retries once a presenter is set.
     */
    override fun showRootSettings() {
        if (rootSettingsFragment == null) {
            rootSettingsFragment = RootPreferenceFragment().apply {
                setPresenter(this@MainSettingsFragment.presenter ?: return)
            }
        }
        toolbarSettings?.setTitle(R.string.settings)
        showPreferenceFragment(rootSettingsFragment)
    }

    override fun showPermissionsSettings() {
        if (permissionsFragment == null) {
            permissionsFragment = PermissionsPreferenceFragment()
        }
        toolbarSettings?.setTitle(R.string.permissions)
        showPreferenceFragment(permissionsFragment)
    }

    /**
     * Like the root page, this is built only when a presenter is available, because its taps are
     * routed back through it.
     */
    override fun showAboutApp() {
        if (aboutAppFragment == null) {
            aboutAppFragment = AboutAppPreferenceFragment().apply {
                setPresenter(this@MainSettingsFragment.presenter ?: return)
            }
        }
        toolbarSettings?.setTitle(R.string.about_app)
        showPreferenceFragment(aboutAppFragment)
    }

    override fun openSupport() {
        startActivity(Intent(activity, SupportActivity::class.java))
    }

    override fun openLabel() {
        // requireContext throws IllegalStateException when the fragment is not attached.
        val context = requireContext()
        startActivity(Intent(context, LabelActivity::class.java))
    }

    override fun openWalkthrough() {
        val context = requireContext()
        startActivity(Intent(context, WalkthroughActivity::class.java).apply {
            putExtra("ARG_CAN_LOGIN", false)
        })
    }

    override fun openPrivacyPolicy() {
        // When appFlavor is 1 the in-app PrivacyPolicyActivity is used. Otherwise the policy page
        // opens with ACTION_VIEW in whatever app handles the address, and within this branch the
        // inner check picks the second address.
        if (CalbevoApplication.appFlavor == 1) {
            startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
        } else {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        if (CalbevoApplication.appFlavor == 1) {
                            "https://www.healthband.example/privacy_policy"
                        } else {
                            "https://medsensor.example/privacy_policy.html"
                        }
                    )
                )
            )
        }
    }

    /**
     * A null page is ignored. Each call replaces the content and pushes a back-stack entry. The
     * commit is asynchronous, so the page appears after the current main-thread work, while the
     * flag and the menu update right away from the page's type.
     */
    private fun showPreferenceFragment(fragment: Fragment?) {
        fragment ?: return

        val fm: FragmentManager = childFragmentManager
        fm.beginTransaction().apply {
            replace(R.id.contentSetting, fragment)
            addToBackStack(null)
            commit()
        }
        syncFragmentShown = fragment is SyncSettingsFragment
        activity?.invalidateOptionsMenu()
    }

    fun setPresenter(presenter: Any) {
        // The cast throws ClassCastException for anything that is not a MainSettingsPresenter.
        this.presenter = presenter as MainSettingsPresenter
        // Pages restored after a configuration change come back without one.
        if (isAdded) childFragmentManager.fragments.forEach {
            (it as? RootPreferenceFragment)?.setPresenter(presenter)
            (it as? AboutAppPreferenceFragment)?.setPresenter(presenter)
        }
    }

    private companion object {
        /**
         * Bundle key under which syncFragmentShown is saved and restored.
         */
        const val SYNC_FRAGMENT_SHOWN_KEY = "syncFragmentShown"
    }
}
