/*
 * Hosts the examination screen. onCreate starts the measurements service, reuses or creates the
 * ExaminationViewModel kept on CalbevoMeasurementsService, starts it and the pairing controller,
 * and sets the Compose content. Bluetooth changes reach BluetoothStateManager through
 * bluetoothReceiver, and the manager calls back onBluetoothStateChanged. checkBluetooth asks the
 * view model for a dialog when Bluetooth is not enabled. Both receivers are registered in onResume
 * and unregistered in onPause, so those two methods must stay paired.
 */
package com.calbevo.covid19.examination

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.calbevo.CalbevoApplication
import com.calbevo.activities.app_update.AppUpdateActivity
import com.calbevo.activities.app_update.AvailableAppVersion
import com.calbevo.login.CodeLoginDialogFragment
import com.calbevo.login.CodeLoginViewModel
import com.calbevo.covid19.examination.connection.ConnectionStateHolder
import com.calbevo.dashboard.DashboardState
import com.calbevo.dashboard.PairingController
import com.calbevo.log.AppLogger
import com.calbevo.managers.AuthManager
import com.calbevo.managers.BluetoothStateManager
import com.calbevo.managers.PulsoxManager
import com.calbevo.models.ExaminationType
import com.calbevo.services.measurements.CalbevoMeasurementsService
import com.calbevo.theme.CalbevoTheme
import com.aidmed.R

class ExaminationActivity :
    AppCompatActivity(),
    BluetoothStateManager.BluetoothStateListener {

    /**
     * Read lazily and only on a fresh creation; the launching intent must carry this extra,
     * because the non-null cast fails when it is absent.
     */
    private val availableVersion: AvailableAppVersion by lazy {
        @Suppress("deprecation")
        intent.getSerializableExtra(PARAM_AVAILABLE_VERSION) as AvailableAppVersion
    }

    /**
     * Assigned in onCreate; the receivers, onBackPressed and checkBluetooth all read it, so they
     * depend on onCreate having run.
     */
    internal lateinit var viewModel: ExaminationViewModel

    /**
     * Nothing is resolved until the first .value access, which happens in the lifecycleScope block
     * in onCreate.
     */
    private val viewModelDelegate = ViewModelLazy(
        CodeLoginViewModel::class,
        ViewModelStoreProvider(this),
        DefaultFactoryProvider(this),
    )

    /**
     * Created without a connected callback; onCreate starts it and onDestroy releases it.
     */
    internal val dashboard = PairingController(this).also {
        it.onConnectedCallback = null
    }

    /**
     * connect() is called here only when the Bluetooth state becomes BluetoothEnabled.
     */
    internal val connectionHelper = ConnectionStateHolder()

    /**
     * Only a state other than BluetoothEnabled sets showBluetoothDialog. An enabled adapter leaves the
     * flag as it was.
     */
    private fun checkBluetooth() {
        if (BluetoothStateManager.state != DashboardState.BluetoothEnabled) {
            viewModel.setShowBluetoothDialog(true)
        }
    }

    /**
     * Both STATE_OFF and STATE_ON re-read the adapter state; transitional states and a missing
     * extra (-1) are ignored.
     */
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                    BluetoothAdapter.STATE_OFF -> BluetoothStateManager.refreshState(
                        this@ExaminationActivity,
                    )
                    BluetoothAdapter.STATE_ON -> BluetoothStateManager.refreshState(this@ExaminationActivity)
                }
            }
        }
    }


    /**
     * Ignores the broadcast contents and lets the view model read the battery status itself.
     */
    inner class BatteryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            viewModel.updateBatteryStatus()
        }
    }

    private val batteryReceiver = BatteryReceiver()

    /**
     * Exposes the private Bluetooth check to StatusCollector.
     */
    internal fun refreshBluetooth() {
        checkBluetooth()
    }

    /**
     * When a code is given, the back stack is popped if a dialog with this tag is found, and a new
     * dialog carrying the code under "param_code" is shown. With null, a plain dialog is shown
     * only when none is present, so repeated onResume calls do not stack dialogs.
     */
    private fun showLoginDialog(code: Int?) {
        AppLogger.log("Launched_with login code: $code")
        val dialogTag = "TAG_CODE_LOGIN_DIALOG_FRAGMENT"
        val fragment = supportFragmentManager.findFragmentByTag(dialogTag)
        if (code != null) {
            if (fragment != null) supportFragmentManager.popBackStack()
            CodeLoginDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("param_code", code)
                }
            }.show(supportFragmentManager, dialogTag)
        } else if (fragment == null) {
            CodeLoginDialogFragment().show(supportFragmentManager, dialogTag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intentService = CalbevoMeasurementsService.createIntent(this)
        // Android O and later require startForegroundService when the service is started from
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intentService)
        } else {
            startService(intentService)
        }

        if ((application as CalbevoApplication).keepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        AppLogger.log("ExaminationActivity::onCreate")
        BluetoothStateManager.refreshState(this)
        BluetoothStateManager.addListener(this)

        // contains examination type
        val type = intent?.getStringExtra(ARG_EXAMINATION_TYPE)
            ?.let {
                ExaminationType.valueOf(it)
            } ?: ExaminationType.Night

        // The view model lives on the service rather than the activity, so it outlives recreation.
        // When one already exists, the type read above is not used.
        viewModel = CalbevoMeasurementsService.examinationViewModel ?: run {
            AppLogger.log("createExaminationViewModel")
            if (CalbevoMeasurementsService.examinationViewModel != null) {
                throw IllegalStateException()
            }
            ExaminationViewModel(type, applicationContext).also {
                CalbevoMeasurementsService.examinationViewModel = it
            }
        }

        viewModel.start()
        dashboard.start()

        setContent {
            CalbevoTheme {
                ExaminationScreenContent(this)()
            }
        }

        // Only on first creation, so rotation or other recreation does not repeat the update
        // prompt or the login dialog.
        if (savedInstanceState == null) {
            if (!availableVersion.isEmpty()) {
                val updateLink: String = availableVersion.url
                val intent = Intent(this, AppUpdateActivity::class.java).also {
                    it.putExtra("ARG_DOWNLOAD_URL", updateLink)
                }
                startActivity(intent)
            }
            val code = intent.getIntExtra(ARG_EXTRA_CODE, NO_EXTRA_CODE)
            // -1 is the "no code" sentinel, so a real code of -1 cannot be passed through this
            // extra.
            if (code != NO_EXTRA_CODE) showLoginDialog(code)
        }

        // Collection runs only while the activity is at least STARTED. The first value access here
        // creates CodeLoginViewModel.
        lifecycleScope.launchWhenStarted {
            viewModelDelegate.value.loginState.collect(StatusCollector(this@ExaminationActivity))
        }
    }

    override fun onBluetoothStateChanged(btState: DashboardState) {
        // Other states do nothing here; the dialog is driven by checkBluetooth instead.
        if (btState == DashboardState.BluetoothEnabled) {
            connectionHelper.connect()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dashboard.release()
        PulsoxManager.cancelScan()
        BluetoothStateManager.removeListener(this)
    }

    /**
     * Mirrors the two registrations in onResume; unregistering a receiver that was never
     * registered throws.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(bluetoothReceiver)
        unregisterReceiver(batteryReceiver)
    }

    /**
     * super is not called, so Back does not close the activity; it marks the view model active and
     * asks for the end-examination warning.
     */
    override fun onBackPressed() {
        viewModel.active = true
        viewModel.setShowEndExaminationWarningDialog(true)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(
            requestCode, permissions,
            grantResults
        )
        // Only the Bluetooth permission request is handled; a denied result shows a short toast.
        when (requestCode) {
            RC_BLUETOOTH -> {
                val isOkay =
                    BluetoothStateManager.onPermissionResult(this, permissions, grantResults)
                if (!isOkay) {
                    Toast.makeText(
                        this,
                        R.string.permissions_denied,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.debug("onResume")

        BluetoothStateManager.registerStateReceiver(this, bluetoothReceiver)
        BluetoothStateManager.refreshState(this)

        // register a BroadcastReceiver for the ACTION_BATTERY_CHANGED

        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        registerReceiver(batteryReceiver, ifilter)

        // While the user is logged out the Bluetooth check is skipped; it runs on a later resume
        // or when StatusCollector receives NoDocument.
        if (!AuthManager.getInstance().isLoggedIn) {
            showLoginDialog(null)
            return
        }

        checkBluetooth()
    }

    companion object {
        const val ARG_EXAMINATION_TYPE = "PARAM_EXAMINATION_TYPE"
        const val ARG_EXTRA_CODE: String = "extra_code"
        private const val NO_EXTRA_CODE = -1
        const val PARAM_AVAILABLE_VERSION = "PARAM_AVAILABLE_VERSION"
        private const val RC_BLUETOOTH = BluetoothStateManager.RC_PERMISSIONS
    }
}
