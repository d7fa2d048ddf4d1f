/*
 * Hosts the sync status screen by putting a SyncStatusFragment into the content frame and, when
 * the application has a database helper, building the presenter that links that fragment to it.
 */
package com.calbevo.activities.syncstatus

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calbevo.CalbevoApplication
import com.calbevo.ui.addFragmentToActivity
import com.aidmed.R

/**
 * Screen for checking upload sync status of recorded vitals.
 */

class SyncStatusActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_root)

        // After recreation the fragment manager already holds the fragment, so it is reused and no
        // second copy is added.
        val fragment = (supportFragmentManager.findFragmentById(R.id.contentFrame) as SyncStatusFragment?)
                ?: SyncStatusFragment()

        if (!fragment.isAdded) {
            addFragmentToActivity(supportFragmentManager, fragment, R.id.contentFrame)
        }

        val application = applicationContext as CalbevoApplication
        // With no helper no presenter is built, so the fragment stays in its loading state.
        val dbHelper = application.dbHelper ?: return

        SyncStatusPresenterImpl(fragment, dbHelper)
    }

    // The fragment's toolbar shows the Up arrow; it leaves this screen.
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

}
