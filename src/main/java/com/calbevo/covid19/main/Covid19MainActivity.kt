/*
 * Hosts the COVID-19 main screen and links it to device pairing, login and examinations. onCreate
 * composes Covid19MainView from an events view model and a PairingController, starts the
 * controller, runs the version check and subscribes the view model to connection and battery
 * updates. onResume reloads events, starts listening for Bluetooth state, asks a logged-out user
 * for a code and reopens a running examination. onPause and onDestroy undo what onResume and
 * onCreate set up.
 */
package com.calbevo.covid19.main

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.activity.compose.setContent
import com.calbevo.activities.app_update.UpdateLink
import com.calbevo.activities.app_update.checkForAppUpdate
import com.calbevo.covid19.examination.ExaminationActivity
import com.calbevo.dashboard.PairingController
import com.calbevo.login.CodeLoginDialogFragment
import com.calbevo.login.CodeLoginViewModel
import com.calbevo.managers.AuthManager
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.BluetoothStateManager
import com.calbevo.services.measurements.CalbevoMeasurementsService
import com.calbevo.theme.CalbevoTheme
import com.aidmed.R

class Covid19MainActivity : AppCompatActivity() {

    /**
     * Built directly instead of through viewModels(), so each activity instance gets a new one and
     * its state does not survive recreation.
     */
    private val eventsViewModel = EventsViewModel()

    /**
     * Takes the activity at construction; start() runs in onCreate and release() in onDestroy.
     */
    private val dashboard = PairingController(this)

    /** Shared with the code-login dialog, which logs the user in before the history loads. */
    private val loginViewModel: CodeLoginViewModel by viewModels()

    /** The version check's answer, handed on to the examination; empty while no newer app is known. */
    private var availableVersion = UpdateLink("", null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            CalbevoTheme {

                // Choosing an examination opens ExaminationActivity with the type as a string and
                // the version answer known at tap time.
                Covid19MainView(eventsViewModel, dashboard) { examinationType ->
                    val intent = Intent(this, ExaminationActivity::class.java)
                    intent.putExtra("PARAM_EXAMINATION_TYPE", examinationType.toString())
                    intent.putExtra("PARAM_AVAILABLE_VERSION", availableVersion)
                    startActivity(intent)
                }

            }
        }

        dashboard.start()
        // A newer app found by the version check raises the app-obsolete dialog.
        checkForAppUpdate {
            availableVersion = it
            if (!it.isEmpty()) dashboard.appObsolete.value = true
        }
        CalbevoManager.getInstance().addConnectionStatusListener(eventsViewModel)
        CalbevoManager.getInstance().addBatteryStatusListener(eventsViewModel)

        // A finished code login reloads the history with the new token.
        lifecycleScope.launchWhenStarted {
            loginViewModel.loginState.collect {
                // Events load again only when the login state emits IdDocument.NoDocument; other
                // emissions are ignored.
                if (it == IdDocument.NoDocument) eventsViewModel.loadEvents()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the two listeners added in onCreate, keeping each add matched by a remove.
        CalbevoManager.getInstance().removeConnectionStatusListener(eventsViewModel)
        CalbevoManager.getInstance().removeBatteryStatusListener(eventsViewModel)
        dashboard.release()
    }

    override fun onPause() {
        super.onPause()
        // The controller's connection callback is set to null whenever the activity pauses.
        dashboard.onConnectedCallback = null
        // Undoes the registration made in onResume, so the two calls must stay paired across the
        // pause and resume cycle.
        unregisterReceiver(bluetoothReceiver)
    }

    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Only fully off and fully on refresh the state; intermediate states and a
                    // missing extra, read as -1, are ignored.
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                        BluetoothAdapter.STATE_OFF -> {
                            BluetoothStateManager.refreshState(this@Covid19MainActivity)
                        }
                        BluetoothAdapter.STATE_ON -> {
                            BluetoothStateManager.refreshState(this@Covid19MainActivity)
                        }
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes go only to super; a false result here shows the permissions-denied
        // toast.
        if (requestCode == BluetoothStateManager.RC_PERMISSIONS) {
            if (!BluetoothStateManager.onPermissionResult(this, permissions, grantResults)) {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        eventsViewModel.loadEvents()
        BluetoothStateManager.registerStateReceiver(this, bluetoothReceiver)
        BluetoothStateManager.refreshState(this)
        // A logged-out user logs in with a code first; the history needs the token.
        if (!AuthManager.getInstance().isLoggedIn &&
            supportFragmentManager.findFragmentByTag("TAG_CODE_LOGIN_DIALOG_FRAGMENT") == null
        ) {
            CodeLoginDialogFragment().show(supportFragmentManager, "TAG_CODE_LOGIN_DIALOG_FRAGMENT")
        }
        // A live examination view model reopens ExaminationActivity with only the version extra
        // and no examination type; if the version check has not answered yet, that version is
        // still empty.
        if (CalbevoMeasurementsService.examinationViewModel != null) {
            startActivity(
                Intent(this, ExaminationActivity::class.java)
                    .putExtra("PARAM_AVAILABLE_VERSION", availableVersion)
            )
        }
    }

}
