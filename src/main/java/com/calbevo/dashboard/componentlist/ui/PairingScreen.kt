/*
 * Builds the Bluetooth pairing dialog around a PairingController. PairingDialog shows the
 * permissions dialog until the controller's Bluetooth state is BluetoothEnabled, then
 * PairingContent. It also adds the firmware-update-failed alert whenever updateState is Error.
 * PairingContent collects the controller's flows and passes them to DashboardStatusContent
 * together with onClose. onClose stops a scan when auto pairing is not ready, resets a finished
 * update and clears the discovered devices. OnScanning lists discovered devices as tappable
 * DeviceItem rows with signal bars that call connectDevice. OnConnected shows the paired device
 * with a button that calls restartScan.
 */
package com.calbevo.dashboard.componentlist.ui

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.calbevo.CalbevoApplication
import com.calbevo.covid19.main.BluetoothPermissionsDialog
import com.calbevo.dashboard.DashboardState
import com.calbevo.dashboard.DiscoveredDevice
import com.calbevo.dashboard.PairingController
import com.calbevo.dashboard.PairingState
import com.calbevo.dashboard.UpdateState
import com.calbevo.managers.CalbevoBluetoothManager
import com.calbevo.managers.CalbevoManager
import com.calbevo.sdk.communication.Calbevo
import com.calbevo.theme.DarkThemeTextColor
import com.calbevo.theme.LightThemeTextColor
import com.calbevo.theme.ThemeTokens
import com.calbevo.theme.dialogShape
import com.calbevo.theme.isDarkThemeEnabled
import com.aidmed.R

private val CONTENT_SIZE = 350.dp
private val SIGNAL_BAR_WIDTH = 4.dp
/**
 * The three bar heights rise from 10 to 13 to 19 dp, and the bars are bottom-aligned, so they form
 * a rising staircase.
 */
private val SIGNAL_BAR_HEIGHT_LOW = 10.dp
private val SIGNAL_BAR_HEIGHT_MEDIUM = 13.dp
private val SIGNAL_BAR_HEIGHT_HIGH = 19.dp
/**
 * The gap equals the bar width, so bars and gaps alternate every 4 dp.
 */
private val SIGNAL_BAR_SPACING = SIGNAL_BAR_WIDTH

// --- Firmware update failed ---

@Composable
private fun FirmwareUpdateFailedContent(pairingController: PairingController) {
    // The error code is the enum ordinal as at least two lowercase hex digits, so ordinal 3 shows
    // as "03" and ordinal 12 as "0c".
    val updateError by pairingController.updateError.collectAsState()
    // Error code shown to the user; 0xff when no error is known
    val parsedError = String.format("%02x", updateError?.ordinal ?: 0xFF)

    // PairingDialog composes this alert only while updateState is Error, so whether it goes away
    // depends on resetUpdateState changing that state.
    AlertDialog(
        onDismissRequest = { pairingController.resetUpdateState() },
        buttons = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                horizontalArrangement = Arrangement.End
            ) {
                // OK and dismissing from outside both call resetUpdateState.
                TextButton(onClick = { pairingController.resetUpdateState() }) {
                    Text(stringResource(android.R.string.ok))
                }
            }
        },
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        text = {
            Column {
                Text(
                    text = stringResource(R.string.firmware_update_failed_title),
                    color = ThemeTokens.dialogTextColor,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.subtitle1
                )
                // An empty 16 dp Box serves as the vertical gap between the title and the message.
                Box(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.firmware_update_failed_content, parsedError),
                    color = ThemeTokens.dialogTextColor,
                    textAlign = TextAlign.Center
                )
            }
        },
        shape = dialogShape
    )
}

// --- Pairing content ---

@Composable
private fun PairingContent(pairingController: PairingController, onDismiss: (() -> Unit)?) {
    val context = LocalContext.current
    // Each collectAsState call recomposes PairingContent when its flow changes. The State objects
    // themselves are passed down, so DashboardStatusContent reads their current values.
    val dashboardState = pairingController.bluetoothState.collectAsState()
    val state = pairingController.connectionState.collectAsState()
    val updateState = pairingController.updateState.collectAsState()
    val updateProgress = pairingController.updateProgress.collectAsState()

    // This is the only close path that stops the scan and clears the device list. It throws when
    // the Bluetooth manager singleton has not been created yet.
    val onClose: () -> Unit = {
        val bluetoothManager = CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")
        if (!bluetoothManager.isAutoPairReady) {
            // This runs only when isAutoPairReady is false; with auto pairing ready,
            // stopDeviceScan is not called on close.
            val scanningManager = CalbevoBluetoothManager.getInstance()
                ?: throw Exception("Singleton instance is not initialized!")
            scanningManager.stopDeviceScan()
        }
        onDismiss?.invoke()
        if (updateState.value == UpdateState.Updated) {
            // Only Updated is reset to Unknown; every other update state, including Error, is left
            // as it is.
            pairingController.updateState.value = UpdateState.Unknown
        }
        pairingController.clearDiscoveredDevices()
    }
    // Selecting a device only calls connectDevice; the dialog is not closed by the selection.
    val onDeviceSelected: (Calbevo) -> Unit = { pairingController.connectDevice(it) }

    // Tapping outside the dialog or pressing back both go through onClose, so the scan and the
    // device list are handled the same way on either path.
    Dialog(onDismissRequest = { onClose() }) {
        // The Surface gives the content its dialogShape. DashboardStatusContent also receives
        // onClose, alongside StartFirmwareUpdateAction and the collected states.
        Surface(shape = dialogShape) {
            // The update controls, then the connecting, connected or scanning view.
            DashboardStatusContent(
                updateState, context, state, dashboardState, pairingController, onDeviceSelected,
                onClose, StartFirmwareUpdateAction, updateProgress
            )
        }
    }
}

// --- Pairing scaffold ---

@Composable
fun PairingDialog(
    pairingController: PairingController,
    onDismiss: (() -> Unit)?
) {
    // The cast throws ClassCastException when this is composed under a context that is not an
    // Activity.
    val activity = LocalContext.current as Activity

    // Bluetooth state decides which dialog is shown, and updateState decides only whether the
    // failure alert is added.
    val state by pairingController.bluetoothState.collectAsState()
    val updateState by pairingController.updateState.collectAsState()

    // Any state other than BluetoothEnabled shows the permissions dialog. Its dismissal calls
    // onDismiss directly and skips onClose, so no scan is stopped and no devices are cleared.
    if (state != DashboardState.BluetoothEnabled) {
        BluetoothPermissionsDialog(state, { onDismiss?.invoke() }, activity)
    } else {
        // onDismiss reaches PairingContent, where it runs inside onClose after the scan handling
        // and before the update reset and device clearing.
        PairingContent(pairingController, onDismiss)
    }

    // This dialog is composed outside the branch above, so it can appear over either the
    // permissions dialog or the pairing dialog.
    if (updateState == UpdateState.Error) {
        FirmwareUpdateFailedContent(pairingController)
    }
}

/**
 * weight(1f) requires a ColumnScope. The image takes whatever height remains in the fixed-size
 * column after the texts and spacers.
 */
@Composable
fun ColumnScope.CalbevoImage() {
    // Flavor 1 draws a raster bitmap. Every other flavor draws a vector image with an extra 16 dp
    // of padding.
    if (CalbevoApplication.appFlavor == 1) {
        // Both branches fill the width and take the weighted remaining height, with
        // ContentScale.Fit keeping the image's aspect ratio inside that area.
        Image(
            bitmap = ImageBitmap.imageResource(R.drawable.pairing),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentScale = ContentScale.Fit
        )
    } else {
        // Padding comes after weight, so the 16 dp shrinks the image inside its weighted share
        // rather than the share itself.
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.aidmed_pairing),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(16.dp),
            contentScale = ContentScale.Fit
        )
    }
}

// --- Connected ---

@Composable
fun OnConnected(pairingController: PairingController) {
    val context = LocalContext.current
    // When the manager holds no device, nothing is drawn and the dialog surface stays empty.
    if (CalbevoManager.getInstance().calbevo != null) {
        // The content is a fixed 350 by 350 dp square in both the connected and scanning views.
        Column(modifier = Modifier.size(CONTENT_SIZE)) {
            Text(
                text = context.getString(R.string.pairing_status_connected),
                color = ThemeTokens.primaryColor,
                style = MaterialTheme.typography.h6
            )

            // Heights in the 350 dp column are: the title, 32 dp, the image taking the rest, 32
            // dp, then the button. A taller title or button shrinks only the image.
            Spacer(modifier = Modifier.height(32.dp))

            CalbevoImage()

            Spacer(modifier = Modifier.height(32.dp))

            // The disconnect button calls the controller's restartScan and nothing else.
            DisconnectButton({ pairingController.restartScan() })
        }
    }
}

// --- Scanning ---

@Composable
fun OnScanning(
    pairingController: PairingController,
    onDeviceSelected: (Calbevo) -> Unit
) {
    val context = LocalContext.current
    // The devices state recomposes this column on every change to the discovered list.
    val devices by pairingController.discoveredDevices.collectAsState()

    Column(modifier = Modifier.size(CONTENT_SIZE)) {
        // An empty list shows the searching view with a spinner. Any discovered device switches
        // the view to the selectable list.
        if (devices.isEmpty()) {
            Text(
                text = context.getString(R.string.looking_for),
                color = ThemeTokens.primaryColor,
                style = MaterialTheme.typography.h6
            )

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The second line uses secondaryColor in the dark theme and LightThemeTextColor in
                // the light theme.
                Text(
                    text = context.getString(R.string.calbevo_form_looking_for),
                    color = if (isDarkThemeEnabled()) ThemeTokens.secondaryColor else LightThemeTextColor,
                    style = MaterialTheme.typography.h6
                )
                Spacer(modifier = Modifier.width(8.dp))
                CircularProgressIndicator(
                    modifier = Modifier.width(28.dp).height(28.dp),
                    color = ThemeTokens.primaryColor,
                    strokeWidth = 2.dp
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            CalbevoImage()

            Spacer(modifier = Modifier.height(32.dp))

            // The instruction text is centred across the full width, inset by 16 dp on each side.
            Text(
                text = context.getString(R.string.pairing_instruction_1),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                color = ThemeTokens.primaryColor,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body1
            )
        } else {
            LazyColumn {
                // One DeviceItem is built lazily per discovered device, in list order.
                items(devices) { device ->
                    DeviceItem(device, onDeviceSelected)
                }
            }

            Spacer(modifier = Modifier.height(32.dp))

            Text(
                text = context.getString(R.string.select_calbevo_from_list),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                color = ThemeTokens.primaryColor,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body1
            )
        }
    }
}

/**
 * Shows the device address and three signal bars fed by the device's rssi flow. Tapping anywhere
 * on the row passes the device's Calbevo to onDeviceSelected.
 */
@Composable
fun DeviceItem(
    device: DiscoveredDevice,
    onDeviceSelected: (Calbevo) -> Unit
) {
    // The bars use thresholds of -120, -80 and -40. For example, -90 lights one bar, -50 lights
    // two, -30 lights all three, and -130 lights none.
    val rssi by device.rssi.collectAsState()

    // clickable comes before padding, so the whole padded row, not just its content, takes the
    // tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onDeviceSelected(device.calbevo) }
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the address all the width left after the bars, keeping the bars at the
        // end of the row.
        Text(
            text = device.calbevo.address(),
            modifier = Modifier.weight(1f),
            color = if (isDarkThemeEnabled()) DarkThemeTextColor else LightThemeTextColor,
            style = MaterialTheme.typography.body1
        )

        // Three bars, each lit once the value reaches its threshold
        Row(verticalAlignment = Alignment.Bottom) {
            // The comparison is >=, so exactly -120 lights the first bar and exactly -40 lights
            // all three.
            Box(
                modifier = Modifier
                    .height(SIGNAL_BAR_HEIGHT_LOW)
                    .width(SIGNAL_BAR_WIDTH)
                    .background(
                        if (rssi >= -120) ThemeTokens.selectedColor else ThemeTokens.placeholderColor
                    )
            )
            Spacer(modifier = Modifier.width(SIGNAL_BAR_SPACING))
            Box(
                modifier = Modifier
                    .height(SIGNAL_BAR_HEIGHT_MEDIUM)
                    .width(SIGNAL_BAR_WIDTH)
                    .background(
                        if (rssi >= -80) ThemeTokens.selectedColor else ThemeTokens.placeholderColor
                    )
            )
            Spacer(modifier = Modifier.width(SIGNAL_BAR_SPACING))
            Box(
                modifier = Modifier
                    .height(SIGNAL_BAR_HEIGHT_HIGH)
                    .width(SIGNAL_BAR_WIDTH)
                    .background(
                        if (rssi >= -40) ThemeTokens.selectedColor else ThemeTokens.placeholderColor
                    )
            )
        }
    }

    // The divider sits below the row, and its 24 dp start inset lines up with the row's text.
    Divider(
        modifier = Modifier.padding(start = 24.dp),
        color = Color(0xFFD8D8D8)
    )
}

// --- Disconnect button ---

@Composable
fun DisconnectButton(onDisconnect: () -> Unit) {
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Column centres the button horizontally, and the text's 32 dp and 16 dp padding sets
        // the button's size.
        TextButton(
            onClick = onDisconnect,
            modifier = Modifier.padding(horizontal = 8.dp),
            shape = RoundedCornerShape(50)
        ) {
            Text(
                text = context.getString(R.string.disconnect),
                modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp),
                style = MaterialTheme.typography.subtitle1
            )
        }
    }
}
