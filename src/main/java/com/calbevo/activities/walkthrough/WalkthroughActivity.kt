/*
 * Runs a Compose walkthrough driven by a WalkthroughPageState and maps the screen's button
 * callbacks to app actions. Pressing enable on the Location page goes through
 * runWhenLocationReady. That either runs the page callback at once or stores it in pendingCallback
 * and requests location permissions. onRequestPermissionsResult then invokes the stored callback
 * whether or not every permission was granted. Exit, login and register each log tutorial
 * completion, write true under "KeyAppFirstRun" in the application preferences, and finish.
 */
package com.calbevo.activities.walkthrough

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import com.calbevo.CalbevoApplication
import com.calbevo.activities.login.LoginActivity
import com.calbevo.activities.register.RegisterActivity
import com.calbevo.managers.AnalyticsManager
import com.calbevo.managers.GpsManager
import com.calbevo.theme.CalbevoTheme

class WalkthroughActivity : AppCompatActivity() {

    companion object {
        /**
         * canLogin defaults to true. Passing false makes enable on the Location page start the
         * permission request and then finish this activity instead of continuing the walkthrough.
         */
        fun createIntent(context: Context, canLogin: Boolean = true) = Intent(context, WalkthroughActivity::class.java).apply {
            putExtra("ARG_CAN_LOGIN", canLogin)
        }

        /**
         * The callback is stored before the request is made because the result arrives later in
         * onRequestPermissionsResult, which is where pendingCallback is read. When permissions are
         * already held, the callback runs synchronously and nothing is stored.
         */
        fun runWhenLocationReady(activity: WalkthroughActivity, callback: () -> Unit) {
            if (!GpsManager.hasLocationPermissions(activity)) {
                activity.pendingCallback = callback
                GpsManager.requestLocationPermissions(activity)
            } else {
                // We already have the permissions
                callback()
            }
        }
    }

    private val pageState = WalkthroughPageState()
    /**
     * Holds at most one callback, and a newer request overwrites an older one. While it is null, a
     * location permission result invokes nothing.
     */
    private var pendingCallback: (() -> Unit)? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Reads with the same default as createIntent, so an Intent built without the extra
        // behaves as if login is allowed.
        val canLogin = intent.getBooleanExtra("ARG_CAN_LOGIN", true)
        AnalyticsManager.logTutorialStart(this)
        setContent {
            CalbevoTheme {
                WalkthroughScreen(
                        viewModel = pageState,
                        onEnable = { page, callback ->
                            when (page) {
                                WalkthroughPage.Location -> {
                                    // With login disabled, an empty callback is passed so the
                                    // permission result triggers nothing. finish() runs
                                    // immediately, without waiting for the user's answer.
                                    if (!canLogin) {
                                        runWhenLocationReady(this) { }
                                        finish()
                                    } else {
                                        runWhenLocationReady(this, callback)
                                    }
                                }
                                else -> callback()
                            }
                        },
                        onMaybeLater = {
                            !(it == WalkthroughPage.Location && !canLogin).also { if (it) finish() }
                        },
                        onExit = {
                            AnalyticsManager.logTutorialComplete(this)
                            (application as CalbevoApplication)
                                    .preferences
                                    ?.edit()
                                    ?.putBoolean("KeyAppFirstRun", true)
                                    ?.apply()
                            finish()
                        },
                        onLogin = {
                            AnalyticsManager.logTutorialComplete(this)
                            (application as CalbevoApplication)
                                    .preferences
                                    ?.edit()
                                    ?.putBoolean("KeyAppFirstRun", true)
                                    ?.apply()
                            startActivity(LoginActivity.createIntent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                            finish()
                        },
                        onRegister = {
                            AnalyticsManager.logTutorialComplete(this)
                            (application as CalbevoApplication)
                                    .preferences
                                    ?.edit()
                                    ?.putBoolean("KeyAppFirstRun", true)
                                    ?.apply()
                            startActivity(LoginActivity.createIntent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                            startActivity(Intent(this, RegisterActivity::class.java))
                            finish()
                        }
                )
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Results for any other request code are ignored here beyond the super call.
        when (requestCode) {
            // Location permission request
            GpsManager.RC_LOCATION_PERMISSIONS -> {
                // An empty grantResults array makes all() return true, so that case also takes
                // this branch.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    if (!GpsManager.isLocationEnabled(this)) {
                        // Opening location settings does not pause this flow, because the callback
                        // below runs right away rather than after the user returns from settings.
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }

                    // Everything is granted, happy path
                    pendingCallback?.invoke() ?: return
                } else {
                    // Either granted partially or denied, continue regardless.
                    pendingCallback?.invoke() ?: return
                }
            }
        }
    }
}
