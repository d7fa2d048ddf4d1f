/*
 * Sets up process-wide state when the app starts: logging, analytics, preferences, the Bluetooth
 * and auth singletons, the vitals database shared by the model and collector classes, and
 * receivers for connectivity and token-request broadcasts. Sync settings flow one way, from
 * SharedPreferences into SynchronizationManager. onCreate pushes the current values once, then
 * SharedPreferenceListener pushes each later change. Other code reads unit and display settings
 * through the getters, which fall back to resource defaults. onCreate must run before dbHelper,
 * preferences or appContext are used, since each is null until then.
 */
package com.calbevo

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.LifecycleObserver
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.mock.DeviceMode
import com.calbevo.connectivity.ConnectivityReceiver
import com.calbevo.connectivity.TokenRequestReceiver
import com.calbevo.database.VitalsDatabaseHelper
import com.calbevo.log.AppLogger
import com.calbevo.managers.CalbevoBluetoothManager
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.AnalyticsManager
import com.calbevo.managers.AuthManager
import com.calbevo.managers.BluetoothStateManager
import com.calbevo.managers.LocationTracker
import com.calbevo.managers.NotificationHelper
import com.calbevo.managers.SynchronizationManager
import com.calbevo.managers.UserEventRepository
import com.calbevo.models.VitalsRecord
import com.calbevo.services.measurements.MeasurementCollector
import com.aidmed.BuildConfig
import com.aidmed.R

open class CalbevoApplication : Application(), LifecycleObserver {

    companion object {
        /**
         * Set to this Application in onCreate and null before that; the private setter keeps other
         * code from replacing it.
         */
        var appContext: Context? = null
            private set

        const val TOKEN_REQUEST_PERMISSION = "com.calbevo.api.permission.TOKEN_REQUEST"

        // 1 for the "calbevo" flavor, 2 for any other flavor.
        @JvmStatic
        val appFlavor =
            if (BuildConfig.FLAVOR == "calbevo") 1 else 2
        /**
         * True when the process lifecycle is below STARTED, which is the case while none of the
         * app's activities is visible.
         */
        fun isAppInBackground() =
            !ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    /**
     * Both stay null until onCreate assigns them; other classes can read them but cannot reassign
     * them.
     */
    var preferences: SharedPreferences? = null
        private set
    var dbHelper: VitalsDatabaseHelper? = null
        private set

    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly, so a listener
     * with no other reference could be garbage-collected and stop receiving changes.
     */
    private var preferenceListener: SharedPreferenceListener? = null

    override fun onCreate() {
        super.onCreate()
        appContext = this
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        AnalyticsManager.initialize(this)
        UserEventRepository.initialize(this)
        AppLogger.init(this)
        AppLogger.log("####### CalbevoApplication onCreate #######")
        AppLogger.log("Device manufacturer: ${Build.MANUFACTURER}")
        AppLogger.log("Device model: ${Build.MODEL}")

        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferenceListener =
            SharedPreferenceListener()
        preferences?.registerOnSharedPreferenceChangeListener(preferenceListener)
        CalbevoBluetoothManager.setInstance(CalbevoBluetoothManager(this))
        AuthManager.getInstance().init(this.applicationContext)

        // Touches the singleton so that it is created at startup.
        CalbevoManager.getInstance()

        dbHelper = VitalsDatabaseHelper(this)

        // One helper instance is handed to VitalsRecord, LocationTracker and MeasurementCollector,
        // so all of them use the same database.
        VitalsRecord.setDatabase(dbHelper!!)
        LocationTracker.setDatabase(dbHelper)
        dbHelper?.let { MeasurementCollector.dbHelper = it }

        // Each completed sync stores the current time under the last-synchronization key.
        SynchronizationManager.getInstance().setOnSynchronized { saveLastSynchronization() }
        // Reports whether the active network is Wi-Fi.
        SynchronizationManager.getInstance().setCanSyncCheck {
            val connectivityManager =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network, the elvis operator makes the check yield false.
            connectivityManager.activeNetworkInfo?.let {
                it.type == ConnectivityManager.TYPE_WIFI
            } ?: false
        }
        // Seeds the manager with the current settings. Later edits reach it through
        // SharedPreferenceListener, which was registered above.
        SynchronizationManager.getInstance().setSyncAllowed(isSynchronizeData())
        SynchronizationManager.getInstance().setSyncOnlyOnWifi(isSynchronizeOnlyWifi())
        SynchronizationManager.getInstance().setKeepLocalData(keepLocalData())

        NotificationHelper.init(this.applicationContext)

        // Connectivity handle
        val intentFilterConnectivity = IntentFilter()
        intentFilterConnectivity.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION)

        applicationContext.registerReceiver(
            ConnectivityReceiver.getInstance(),
            intentFilterConnectivity
        )
        // getInstance can return null. The instance set earlier in this method is expected here,
        // and if it is missing, startup aborts with an exception.
        val bluetoothManager = CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")
        bluetoothManager.addBluetoothListener(BluetoothStateManager)
        val filter = IntentFilter("com.calbevo.api.TOKEN_REQUEST")
        // Exported for the companion app; only an app signed with this app's key holds the permission.
        ContextCompat.registerReceiver(this, tokenRequestReceiver, filter, TOKEN_REQUEST_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED)
    }

    /**
     * Property initializers run in the constructor, before onCreate. This receiver therefore
     * already exists when onCreate registers it, even though it is declared below onCreate.
     */
    private val tokenRequestReceiver = TokenRequestReceiver()

    override fun onTerminate() {
        AppLogger.log("onTerminate")
        super.onTerminate()
        DeviceMode.release()
    }

    /**
     * Like the other setting getters below, this returns the stored value. It falls back to the
     * resource default when the key is unset, or when preferences is still null before onCreate;
     * for example, an unset key with a default of true gives true.
     */
    val is24HourClock: Boolean
        get() = preferences?.getBoolean(
            resources.getString(R.string.use_24_hour_clock_key),
            resources.getBoolean(R.bool.use_24_hour_clock_default)
        ) ?: resources.getBoolean(R.bool.use_24_hour_clock_default)

    val isTemperatureFahrenheit: Boolean
        get() = preferences?.getBoolean(
            resources.getString(R.string.temperature_unit_key),
            resources.getBoolean(R.bool.temperature_unit_is_fahrenheit_default)
        ) ?: resources.getBoolean(R.bool.temperature_unit_is_fahrenheit_default)

    val isDistanceFeet: Boolean
        get() = preferences?.getBoolean(
            resources.getString(R.string.distance_unit_key),
            resources.getBoolean(R.bool.distance_unit_is_feet_default)
        ) ?: resources.getBoolean(R.bool.distance_unit_is_feet_default)

    fun keepScreenOn(): Boolean {
        return preferences?.getBoolean(
            resources.getString(R.string.keep_screen_on_key), resources
                .getBoolean(R.bool.keep_screen_on_default)
        ) ?: resources.getBoolean(R.bool.keep_screen_on_default)
    }

    fun keepLocalData(): Boolean {
        return preferences?.getBoolean(
            resources.getString(R.string.keep_local_data_key), resources
                .getBoolean(R.bool.keep_local_data_default)
        ) ?: resources.getBoolean(R.bool.keep_local_data_default)
    }

    fun isSynchronizeOnlyWifi(): Boolean {
        return preferences?.getBoolean(
            resources.getString(R.string.synchronize_data_only_wifi_key), resources
                .getBoolean(R.bool.synchronize_data_only_wifi_default)
        ) ?: resources.getBoolean(R.bool.synchronize_data_only_wifi_default)
    }

    fun isSynchronizeData(): Boolean {
        return preferences?.getBoolean(
            resources.getString(R.string.synchronize_data_key), resources
                .getBoolean(R.bool.synchronize_data_default)
        ) ?: resources.getBoolean(R.bool.synchronize_data_default)
    }

    /**
     * True unless the stored KeyAppFirstRun flag is true: a missing key, a false value or null
     * preferences all give true.
     */
    fun isFirstRun() =
        !(preferences?.getBoolean(
            "KeyAppFirstRun",
            false
        ) ?: false)

    fun saveLastSynchronization() {
        val lastSynchronizationPreference = resources.getString(R.string.last_synchronization_key)
        // The first apply is Kotlin's scope function, which returns the Editor after putting the
        // timestamp. The second is Editor.apply, which commits the change asynchronously. If
        // preferences is null, nothing is saved.
        preferences?.edit()?.apply {
            putLong(
                lastSynchronizationPreference, System.currentTimeMillis()
            )
        }?.apply()
    }

    private inner class SharedPreferenceListener : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
            // Only the three sync keys are forwarded; any other key, or a null key, matches no
            // branch and is ignored. Each branch rereads its setting through the getter rather
            // than from the sharedPreferences argument.
            when (key) {
                resources.getString(R.string.synchronize_data_key) ->
                    SynchronizationManager.getInstance().setSyncAllowed(isSynchronizeData())

                resources.getString(R.string.synchronize_data_only_wifi_key) ->
                    SynchronizationManager.getInstance().setSyncOnlyOnWifi(
                        isSynchronizeOnlyWifi())

                resources.getString(R.string.keep_local_data_key) ->
                    SynchronizationManager.getInstance().setKeepLocalData(keepLocalData())

            }
        }
    }
}
