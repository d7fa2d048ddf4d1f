/*
 * Profile screen that shows the Compose Profile content bound to a ProfileViewModel, refreshes the
 * full name from the server each time the activity resumes, and holds the logout routine. Logout
 * disconnects Bluetooth, reports the current device as disconnected, stops the measurement
 * service, logs out of auth and clears the cached profile, in that order. It then starts either
 * the examination screen or login in a fresh task. A 401 from the profile fetch runs the same
 * logout.
 */
package com.calbevo.activities.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import com.calbevo.activities.app_update.AvailableAppVersion
import com.calbevo.activities.login.LoginActivity
import com.calbevo.activities.mainsettings.MainSettingsActivity
import com.calbevo.activities.profile.compose.Profile
import com.calbevo.covid19.examination.ExaminationActivity
import com.calbevo.managers.CalbevoBluetoothManager
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.AuthManager
import com.calbevo.network.models.UserProfileCache
import com.calbevo.network.models.UserProfileService
import com.calbevo.services.measurements.CalbevoMeasurementsService
import com.calbevo.theme.CalbevoTheme

class ProfileActivity : AppCompatActivity() {
    /**
     * Built as a plain object with the activity, so a recreated activity starts with an empty
     * fullName until onResume fetches it again.
     */
    private val viewModel = ProfileViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            CalbevoTheme {
                Profile(
                    viewModel = viewModel,
                    onSettingsClick = {
                        startActivity(
                            Intent(
                                this@ProfileActivity,
                                MainSettingsActivity::class.java
                            )
                        )
                    },
                    onLogoutClick = { logout(this) }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back from settings reloads the name; a 401 logs out
        // instead of showing an error, and other errors only toast and leave fullName as it was.
        UserProfileService.fetchUserProfile { userProfile, error, errorCode ->
            if (errorCode != null && errorCode == 401) {
                logout(this)
            } else {
                if (error != null) {
                    Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
                } else if (userProfile != null) {
                    // A missing full name is stored as an empty string, matching the view model's
                    // initial value.
                    viewModel.fullName.value = userProfile.fullName ?: ""
                }
            }
        }
    }

    companion object {
        fun logout(activity: ProfileActivity) {
            // Throws if the Bluetooth singleton was never created, which aborts logout before any
            // state is cleared.
            val bluetoothManager = CalbevoBluetoothManager.getInstance()
                ?: throw Exception("Singleton instance is not initialized!")
            bluetoothManager.disconnectFromConnectedDevice()
            val calbevo = CalbevoManager.getInstance().calbevo
            // The disconnect callback is sent only when a device is currently set.
            if (calbevo != null) {
                CalbevoManager.getInstance().didDisconnectCalbevo(calbevo)
            }
            activity.stopService(CalbevoMeasurementsService.createIntent(activity))
            AuthManager.getInstance().logout()
            // The profile is cleared along with the auth state, so the cached copy does not
            // outlive the session.
            UserProfileCache.setCachedProfile(null)

            // Special mode goes to the examination screen instead of login, with a placeholder
            // AvailableAppVersion under PARAM_AVAILABLE_VERSION.
            if (AuthManager.getInstance().isSpecialMode()) {
                val dumbVersion = AvailableAppVersion("", null)

                activity.startActivity(
                    Intent(activity, ExaminationActivity::class.java).apply {
                        putExtra("PARAM_AVAILABLE_VERSION", dumbVersion)
                        // CLEAR_TASK with NEW_TASK drops this activity and the rest of the back
                        // stack, so Back cannot return to the profile after logout.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                )
            } else {
                activity.startActivity(Intent(activity, LoginActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
        }

        /**
         * Callers start the returned intent themselves; it carries no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ProfileActivity::class.java)
        }
    }
}
