/*
 * Renders the Bluetooth and location permission dialog as one prompt per DashboardState.
 * BluetoothPermissionsDialog wraps a content composable in a Dialog and a shaped Surface.
 * BtPermissionsDialogContent and BtPermissionsDialogContentDetailed each map the state to a
 * message and one or two buttons. The buttons hand the Activity to BluetoothStateManager to
 * request permissions or turn Bluetooth on, or they open the system location settings, while
 * onDismiss is the only route back to the caller. What the dialog shows next depends entirely on
 * the state the caller passes in on a later composition.
 */
package com.calbevo.covid19.main

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.calbevo.dashboard.DashboardState
import com.calbevo.managers.BluetoothStateManager
import com.calbevo.theme.dialogShape as DialogShape
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

/**
 * Modal wrapper around BtPermissionsDialogContent. The content never changes btState itself, so
 * the caller must pass a new state to move the dialog on to the next step.
 */
@Composable
fun BluetoothPermissionsDialog(
    btState: DashboardState,
    onDismiss: () -> Unit,
    activity: Activity
) {
    val context = LocalContext.current
    // Back press or a tap outside the dialog ends here. In the plain content this is the only way
    // to close it in every state except BluetoothEnabled.
    Dialog(onDismissRequest = { onDismiss() }) {
        // DialogShape is the theme's dialogShape under an import alias, so this surface gets the
        // same corners as the help menu.
        Surface(shape = DialogShape) {
            // The 24.dp padding on every side frames whichever branch is shown; none of the
            // branches adds outer padding of its own.
            Column(Modifier.padding(24.dp)) {
            // Only the short content is used here; the detailed variant takes the same three
            // parameters, so either composable fits this call.
            BtPermissionsDialogContent(btState, onDismiss, activity)
            }
        }
    }
}

/**
 * Shows one prompt and one action for the current btState. The `when` is used as a statement, so
 * any state not listed below renders an empty surface.
 */
@Composable
fun BtPermissionsDialogContent(
    btState: DashboardState,
    onDismiss: () -> Unit,
    activity: Activity
) {
    // Used for getString and for starting the location settings screen; every
    // BluetoothStateManager call takes activity instead.
    val context = LocalContext.current

    // The branch order has no effect, because each case matches a single value. Each branch is a
    // message, a 24.dp gap and a centred action row.
    when (btState) {
        // This branch asks for the regular permissions. Background location has its own state and
        // its own request call below.
        DashboardState.PermissionsRequired -> {
            // The message is looked up by resource id, so getString returns the text for the
            // device's current locale. Every message in this file takes its colour from
            // ThemeTokens.getDialogTextColor, so all prompts share one colour.
            Text(
                context.getString(R.string.pairing_status_permissions_required),
                style = MaterialTheme.typography.body1,
                textAlign = TextAlign.Center,
                color = ThemeTokens.getDialogTextColor()
            )
            Spacer(Modifier.height(24.dp))
            // fillMaxWidth lets Arrangement.Center centre the single button across the dialog;
            // without it the Row would only wrap the button and sit at the Column's start.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {

                // The request is launched against the passed Activity rather than the composition
                // context, so `activity` must stay valid for as long as the dialog is shown.
                TextButton({
                    BluetoothStateManager.startBluetoothScanning(activity)
                }) {
                    // The button label comes from the grant_permissions resource, the same one
                    // that both permission states use in both variants.
                    Text(
                        context.getString(R.string.grant_permissions),
                        style = MaterialTheme.typography.button
                    )
                }
            }
        }

        // This message gets a heavier weight and a fixed 17.sp size, so it stands out from the
        // other states that use plain body1.
        DashboardState.BackgroundPermissionsRequired -> {
            Text(
                context.getString(R.string.pairing_status_bg_permissions_required),
                style = MaterialTheme.typography.body1.copy(
                    fontWeight = FontWeight.Medium
                ),
                fontSize = 17.sp,
                textAlign = TextAlign.Center,
                color = ThemeTokens.getDialogTextColor()
            )
            Spacer(Modifier.height(24.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {

                // This calls the background-location request rather than startBluetoothScanning,
                // so the two permission states are never granted through the same call.
                TextButton({
                    BluetoothStateManager.startBackgroundLocationPermissionScanning(activity)
                }) {
                    Text(
                        context.getString(R.string.grant_permissions),
                        style = MaterialTheme.typography.button
                    )
                }
            }
        }

        // The label switches to enable_bluetooth, and the Activity goes to
        // BluetoothStateManager.enableBluetooth, the same object that handles the permission
        // requests.
        DashboardState.BluetoothDisabled -> {
            Text(
                context.getString(R.string.pairing_status_bluetooth_disabled),
                style = MaterialTheme.typography.body1,
                textAlign = TextAlign.Center,
                color = ThemeTokens.getDialogTextColor()
            )
            Spacer(Modifier.height(24.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {

                TextButton({
                    BluetoothStateManager.enableBluetooth(activity)
                }) {
                    Text(
                        context.getString(R.string.enable_bluetooth),
                        style = MaterialTheme.typography.button
                    )
                }
            }
        }
        // Unlike the other states, this message has no textAlign, so it keeps the default start
        // alignment.
        DashboardState.LocationDisabled -> {
            Text(
                context.getString(R.string.dialog_ask_for_gps),
                style = MaterialTheme.typography.body1,
                color = ThemeTokens.getDialogTextColor()
            )
            Spacer(Modifier.height(24.dp))
            // The message above is start-aligned, but the button row is still full width and
            // centred like every other branch.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {

                // This opens the system location settings screen. Nothing here listens for a
                // result, so the dialog only changes when the caller supplies a different btState.
                TextButton({
                    // ACTION_LOCATION_SOURCE_SETTINGS is the standard android.provider.Settings
                    // action for the system location settings screen, and here it is launched from
                    // the composition context rather than from activity.
                    context.startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }) {
                    Text(
                        context.getString(R.string.enable_location),
                        style = MaterialTheme.typography.button
                    )
                }
            }
        }
        // BluetoothEnabled is the only state whose button closes the dialog. The message is a hard-coded
        // literal, not a string resource.
        DashboardState.BluetoothEnabled -> {
            Text(
                "Wszystkie uprawnienia są dodane",
                style = MaterialTheme.typography.body1,
                textAlign = TextAlign.Center,
                color = ThemeTokens.getDialogTextColor()
            )
            Spacer(Modifier.height(24.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {

                TextButton({
                    // The Dialog's onDismissRequest in BluetoothPermissionsDialog calls the same
                    // onDismiss, so closing by this button, by back press or by an outside tap
                    // reaches the caller the same way.
                    onDismiss()
                }) {
                    Text(
                        context.getString(R.string.ok),
                        style = MaterialTheme.typography.button,
                    )
                }
            }
        }
    }
}

/**
 * Longer variant of BtPermissionsDialogContent. The two permission states get a title, explanatory
 * text and a cancel button. The BluetoothDisabled, LocationDisabled and BluetoothEnabled states match the short variant, except that their
 * messages have no textAlign.
 */
@Composable
fun BtPermissionsDialogContentDetailed(
    btState: DashboardState,
    onDismiss: () -> Unit,
    activity: Activity
) {
    // Here the context serves the resource labels and the location settings Intent; the permission
    // and Bluetooth calls use activity.
    val context = LocalContext.current

    // As in the short variant, states not listed here render nothing.
    when (btState) {
        // The title and explanatory texts in this branch and the next are hard-coded literals,
        // unlike the short variant's resource strings, so R.string does not translate them.
        DashboardState.PermissionsRequired -> {
            // The title takes full width so that TextAlign.Center centres it across the dialog
            // instead of within its own text width.
            Text(
                "Dostęp do lokalizacji",
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                style = MaterialTheme.typography.body1,
                textAlign = TextAlign.Center,
                color = ThemeTokens.getDialogTextColor()
            )
            // Explains why location access is needed for Bluetooth
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // The body sits in a scrolling Column so long text can scroll in the dialog,
                // while the title above stays fixed.
                Text(
                    "Aplikacja wykorzystuje dostęp do lokalizacji w tle, aby" +
                            " znaleźć i połączyć się z urządzeniami Bluetooth: Zorvexem i pulsoksymetrem, nawet wtedy kiedy " +
                            "aplikacja jest wyłączona, lub nieużywana.",
                    color = ThemeTokens.getDialogTextColor(),
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.body2.copy(fontWeight = FontWeight.Medium)
                )
                // The bold 14 sp question sits between the 15 sp lead text above and the 12 sp
                // detail below, so the three read as lead, heading and small print.
                Text(
                    "Dlaczego potrzebujemy uprawnień lokalizacji?",
                    modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                    color = ThemeTokens.getDialogTextColor(),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.body2.copy(fontWeight = FontWeight.Bold)
                )
                // The explicit fontSize replaces the size from the copied body2 style, while the
                // Medium weight set by copy still applies.
                Text(
                    "W niektórych przypadkach może istnieć znane urządzenie Bluetooth " +
                            "o dobrze znanej lokalizacji, co pozwoliłoby na poznanie Twojej lokalizacji. Z tego powodu system" +
                            " Android wymaga uprawnień do lokalizacji aby korzystać z Bluetooth. Aplikacja nie zbiera, ani nie " +
                            "wykorzystuje w żaden inny sposób informacji o Twojej lokalizacji.",
                    color = ThemeTokens.getDialogTextColor(),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.body2.copy(fontWeight = FontWeight.Medium)
                )
            }
            // This spacer sits outside the scrolling Column, so the gap above the buttons stays
            // fixed while the text scrolls.
            Spacer(Modifier.height(24.dp))
            // A Column stacks the grant and cancel buttons vertically with 8.dp between them. The
            // short variant uses a Row with one button.
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This is the same startBluetoothScanning call as the short variant's
                // PermissionsRequired button, so both variants start the same permission flow.
                TextButton({
                    BluetoothStateManager.startBluetoothScanning(activity)
                }) {
                    Text(
                        context.getString(R.string.grant_permissions),
                        style = MaterialTheme.typography.button
                    )
                }
                // Modifier.size gives an 8 dp square; in this vertical Column only its height adds
                // space between the buttons.
                Spacer(modifier = Modifier.size(8.dp))
                // Cancel only calls onDismiss. No permission request is made on this path.
                TextButton({
                    onDismiss()
                }) {
                    // Anuluj is a hard-coded label, while the grant button above uses a string
                    // resource.
                    Text("Anuluj", style = MaterialTheme.typography.button)
                }
            }
        }
        // Builds the same title, body and two-button column as the branch above, with its own
        // literals and the background-location request.
        DashboardState.BackgroundPermissionsRequired -> {
            // Background location gets its own title here, while the short variant shows only a
            // resource message for this state.
            Text(
                "Lokalizacja w tle",
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                style = MaterialTheme.typography.body1,
                textAlign = TextAlign.Center,
                color = ThemeTokens.getDialogTextColor()
            )
            // This text is not wrapped in a scroll container, unlike the PermissionsRequired branch. Keep
            // it short enough to fit in the dialog.
            Text(
                "Aplikacja wymaga dostępu do lokalizacji w tle do poprawnego działania." +
                        "\n" +
                        "Pozwoli to na ponowne, automatyczne nawiązanie komunikacji z czujnikami w wypadku ich " +
                        "rozłączenia, podczas, kiedy aplikacja jest zminimalizowana, lub ekran zablokowany." +
                        "\n\n " +
                        "Proszę wybrać: 'Zawsze zezwalaj'",
                style = MaterialTheme.typography.body2.copy(
                    fontWeight = FontWeight.Medium
                ),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                color = ThemeTokens.getDialogTextColor()

            )

            Spacer(Modifier.height(24.dp))
            // This is the same centred column of grant and cancel buttons as in the
            // PermissionsRequired branch, so the two permission screens line up.
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TextButton({
                    // This is the same request call as the short variant's BackgroundPermissionsRequired branch,
                    // so both variants lead to the same permission flow.
                    BluetoothStateManager.startBackgroundLocationPermissionScanning(activity)
                }) {
                    Text(
                        context.getString(R.string.grant_permissions),
                        style = MaterialTheme.typography.button
                    )
                }
                Spacer(modifier = Modifier.size(8.dp))
                // Like the cancel button above, this only calls onDismiss and requests nothing, so
                // the caller still holds whatever state it passed.
                TextButton({
                    onDismiss()
                }) {
                    Text("Anuluj", style = MaterialTheme.typography.button)
                }
            }
        }
        // Uses the same message resource, button label and enableBluetooth call as the short
        // variant's BluetoothDisabled branch.
        DashboardState.BluetoothDisabled -> {
            Text(
                context.getString(R.string.pairing_status_bluetooth_disabled),
                style = MaterialTheme.typography.body1,
                color = ThemeTokens.getDialogTextColor()
            )
            Spacer(Modifier.height(24.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {

                TextButton({
                    BluetoothStateManager.enableBluetooth(activity)
                }) {
                    Text(
                        context.getString(R.string.enable_bluetooth),
                        style = MaterialTheme.typography.button
                    )
                }
            }
        }
        // Uses the same resource, label and settings Intent as the short variant's
        // LocationDisabled branch; here too nothing waits for a result from the settings screen.
        DashboardState.LocationDisabled -> {
            Text(
                context.getString(R.string.dialog_ask_for_gps),
                style = MaterialTheme.typography.body1,
                color = ThemeTokens.getDialogTextColor()
            )
            Spacer(Modifier.height(24.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {

                TextButton({
                    context.startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }) {
                    Text(
                        context.getString(R.string.enable_location),
                        style = MaterialTheme.typography.button
                    )
                }
            }
        }
        // The only exit in this state is the OK button, which calls onDismiss.
        DashboardState.BluetoothEnabled -> {
            // The same literal confirmation as the short variant, start-aligned here.
            Text(
                "Wszystkie uprawnienia są dodane",
                style = MaterialTheme.typography.body1,
                color = ThemeTokens.getDialogTextColor()
            )
            Spacer(Modifier.height(24.dp))
            // The OK button keeps the centred row even though the message above it is
            // start-aligned.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {

                TextButton({
                    onDismiss()
                }) {
                    Text(
                        context.getString(R.string.ok),
                        style = MaterialTheme.typography.button
                    )
                }
            }
        }
    }
}
