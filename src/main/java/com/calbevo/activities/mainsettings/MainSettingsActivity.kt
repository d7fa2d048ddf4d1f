/*
 * Hosts the settings screen: it creates or reuses the MainSettingsFragment and attaches a
 * MainSettingsPresenterImpl to it. Both the toolbar up arrow and the back key go through the
 * presenter, which decides whether back closes the activity or returns to the root page.
 */
package com.calbevo.activities.mainsettings

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.aidmed.R

class MainSettingsActivity : AppCompatActivity() {

    private var presenter: MainSettingsPresenterImpl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_root)

        // After recreation the system has already restored the fragment into contentFrame, so it
        // is reused, and the isAdded check keeps a second copy from being added.
        val settingsFragment =
            supportFragmentManager.findFragmentById(R.id.contentFrame) as? MainSettingsFragment
                ?: MainSettingsFragment()
        if (!settingsFragment.isAdded) {
            supportFragmentManager.beginTransaction().add(R.id.contentFrame, settingsFragment)
                .commit()
        }

        presenter = MainSettingsPresenterImpl(settingsFragment)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        if (presenter?.handleBackPress() == true) super.onBackPressed()
    }
}
