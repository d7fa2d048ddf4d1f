/*
 * Drives the pairing dialog opened from the dashboard's device icon through each of its states:
 * the permission, background-location, Bluetooth and location prompts, the scan, a connected band,
 * the firmware version gate and the firmware update. Before each test a new account logs in and
 * every pairing permission, Bluetooth and location is granted; a test that needs something missing
 * takes it away again. Bands are connected by handing CalbevoManager a Band with a chosen firmware
 * string. Update events are fed to UpdateManager directly, so no radio is involved.
 */
package com.calbevo.dashboard

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.compose.ui.graphics.Color
import com.aidmed.R
import com.calbevo.AppStart
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.UpdateManager
import com.calbevo.sdk.communication.Calbevo
import com.calbevo.sdk.communication.UpdateError
import com.calbevo.theme.LightThemeTextColor
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The pairing dialog the dashboard's device button opens, and the band's firmware gate and update. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PairingControllerTest {

    /**
     * Null until open() runs, so close() in the teardown copes with a test that never opened the
     * dashboard.
     */
    private var dashboard: ActivityController<DashboardActivity>? = null

    @Before
    fun logInFirst() {
        logIn()
        allowBluetooth()
    }

    @After
    fun closeAll() = close(dashboard)

    private fun open() = startDashboard().also { dashboard = it }.get()

    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)

    /**
     * The device button is index 2 in icons(), after profile and add workout.
     */
    private fun openPairing() = click(icons()[2])

    /**
     * Reports a connection to the manager as a band would. The firmware string decides what the
     * version gate does.
     */
    private fun connect(firmware: String) = CalbevoManager.getInstance().didConnectCalbevo(Band(firmware))

    @Test
    fun promptsFollowTheBluetoothState() {
        // Takes back the permissions granted in setup, so the dialog starts at the permission
        // prompt.
        denyPermissions()
        val activity = open()
        openPairing()
        until("the permission prompt") { shows(text(R.string.pairing_status_permissions_required)) }
        tap(text(R.string.grant_permissions))
        val asked = shadowOf(activity).lastRequestedPermission
        // The activity must ask with request code 78 and include fine location.
        assertEquals(78, asked.requestCode)
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        // Refusing every permission must raise the permissions_denied toast.
        val refused = IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(78, asked.requestedPermissions, refused)
        assertEquals(text(R.string.permissions_denied), ShadowToast.getTextOfLatestToast())

        // Granted, but not in the background: the next prompt asks for that.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // An IntArray's default 0 equals PERMISSION_GRANTED, so this reports every permission
        // granted.
        activity.onRequestPermissionsResult(78, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        until("the background prompt") { shows(text(R.string.pairing_status_bg_permissions_required)) }
        tap(text(R.string.grant_permissions))
        assertTrue(Manifest.permission.ACCESS_BACKGROUND_LOCATION in shadowOf(activity).lastRequestedPermission.requestedPermissions)

        // All granted, then Bluetooth switched off and on again.
        allowBluetooth()
        // Sets the shadow adapter's state and broadcasts the same change, so code reading either
        // one sees the same value.
        fun bluetooth(on: Boolean) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)
            activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF))
        }
        bluetooth(false)
        until("the Bluetooth prompt") { shows(text(R.string.pairing_status_bluetooth_disabled)) }
        tap(text(R.string.enable_bluetooth))
        val enable = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.action)
        // The enable request must use ACTION_REQUEST_ENABLE with request code 77.
        assertEquals(77, enable.requestCode)
        bluetooth(true)
        until("the scan") { shows(text(R.string.looking_for)) }
    }

    /** Location off: the device button asks for it; switched on in the settings, the pairing goes on to the scan. */
    @Test
    fun locationTurnedOnInTheSettingsLetsThePairingScan() {
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        // Location is off before the dashboard opens, so the first tap must not reach the scan.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.setLocationEnabled(false)
        open()
        openPairing()
        assertFalse(shows(text(R.string.looking_for)))
        // Location is switched on while the dashboard is paused, as when the user visits the
        // settings. After resuming, a second tap goes on to the scan.
        dashboard!!.pause()
        location.setLocationEnabled(true)
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        dashboard!!.resume()
        openPairing()
        until("the scan") { shows(text(R.string.looking_for)) }
        // Once location is on, the GPS prompt must not be shown.
        assertFalse(shows(text(R.string.dialog_ask_for_gps)))
    }

    @Test
    fun theScanFindsNoBandUnderRobolectric() {
        open()
        openPairing()
        until("the scan") { shows(text(R.string.looking_for)) }
        // Light mode: the searching lines read on the dialog's white surface (a spinner follows the first).
        assertEquals(LightThemeTextColor to Color.White, textAndBackground(text(R.string.pairing_instruction_1)))
        assertEquals(LightThemeTextColor, textAndBackground(text(R.string.calbevo_form_looking_for)).first)
        // After twenty settle rounds the dialog must still be searching, with no band list and no
        // connection.
        repeat(20) { AppStart.settle() }
        assertTrue(shows(text(R.string.looking_for)))
        assertFalse(shows(text(R.string.select_calbevo_from_list)))
        assertFalse(CalbevoManager.getInstance().isConnected)
    }

    @Test
    fun theConnectedViewDisconnectsTheBand() {
        open()
        connect("2.${Calbevo.MAX_MINOR}.0")   // the newest firmware the app supports
        openPairing()
        until("the connected band") { shows(text(R.string.pairing_status_connected)) }
        // Disconnect goes through Band.disconnect, which reports back to the manager, so the
        // dialog returns to scanning.
        tap(text(R.string.disconnect))
        until("the scan again") { shows(text(R.string.looking_for)) }
        assertFalse(CalbevoManager.getInstance().isConnected)
    }

    @Test
    fun theFirmwareGateRefusesAMinorAboveTheSupportedOne() {
        open()
        // One minor version above MAX_MINOR must be refused: the failed_connect dialog appears and
        // the manager ends disconnected.
        connect("2.${Calbevo.MAX_MINOR + 1}.0")
        until("the app-obsolete dialog") { shows(text(R.string.failed_connect)) }
        assertFalse(CalbevoManager.getInstance().isConnected)
        tap("Cancel")
        assertFalse(shows(text(R.string.failed_connect)))
    }

    @Test
    fun theFirmwareUpdateShowsItsProgressAndItsEnd() {
        open()
        // Firmware 2.2.19 is connected, then 2.3.0 is offered as newer, which must bring up the
        // update button. The first argument is passed as it stands.
        connect("2.2.19")
        AppStart.settle()
        // The firmware server offers a newer version: the dialog opens with the update button.
        UpdateManager.didReceiveFirmwareInformation(true, "2.3.0")
        until("the update button") { shows(text(R.string.btn_update)) }
        tap(text(R.string.btn_update))
        // Tapping the button starts the update in UpdateManager, so the progress and error events
        // that follow belong to it.
        assertTrue(UpdateManager.isUpdateInProgress())
        UpdateManager.didReceiveUpdateProgress(42)
        // The updating string is formatted with the percent given, here "42%".
        until("the progress") { shows(text(R.string.updating, "42%")) }
        UpdateManager.didReceiveUpdateError(UpdateError.stopped)
        // UpdateError.stopped must show in the failure text with the code "03".
        until("the failure") { shows(text(R.string.firmware_update_failed_content, "03")) }
        tap("OK")
        assertFalse(shows(text(R.string.firmware_update_failed_title)))

        // After the failure is dismissed, progress 100 and the finish must still lead to the
        // update_after message.
        UpdateManager.didReceiveUpdateProgress(100)
        UpdateManager.didFinishUpdate()
        until("the end of the update") { shows(text(R.string.update_after)) }
    }
}
