/*
 * Shows a pairing and update status panel that holds no state of its own except a one-shot flag on
 * the update button, and redraws whenever any of the passed `State` values changes. A header row
 * holds a close icon and, once paired, an update link or a progress label. The body is chosen in
 * order of priority: a finished update hides everything else, then the pairing state is checked,
 * and only when the device is neither connecting nor paired does the permission state pick a
 * prompt. Each prompt pairs a message with a button that calls a `PairingController` request or
 * opens location settings. Device selection, closing and starting the update are passed back to
 * the caller through callbacks.
 */
package com.calbevo.dashboard.componentlist.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calbevo.dashboard.UpdateState
import com.calbevo.dashboard.PairingState
import com.calbevo.dashboard.DashboardState
import com.calbevo.dashboard.PairingController
import com.calbevo.sdk.communication.Calbevo
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

/**
 * All four `State` parameters are read while the UI is built, so a new value in any of them makes
 * the readers recompose. `updateProgress` is shown only while updating, with a percent sign added,
 * so 42 reads as "42%".
 */
@Composable
internal fun DashboardStatusContent(
    updateState: State<UpdateState>,
    context: Context,
    pairingState: State<PairingState>,
    permissionState: State<DashboardState>,
    pairingController: PairingController,
    onDeviceSelected: (Calbevo) -> Unit,
    onCloseClicked: () -> Unit,
    onUpdateClicked: () -> Unit,
    updateProgress: State<Int>
) {
    // The panel fills the available width and keeps 24dp of padding on every side, so the header
    // and body share the same left edge.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(24.dp)
    ) {
        // The 32dp bottom padding is the only gap between the header and the status body below it.
        Row(
            Modifier
                .padding(bottom = 32.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The whole `Box` is the tap target. The image is sized before it is padded, so the
            // target is 36dp while the tinted glyph is drawn in the inner 20dp (36 minus 8 on each
            // side).
            Box(
                modifier = Modifier.clickable { onCloseClicked() }
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_close_paring),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    alignment = Alignment.Center,
                    alpha = 1f,
                    colorFilter = ColorFilter.tint(ThemeTokens.highlightColor),
                    modifier = Modifier
                        .size(36.dp)
                        .padding(8.dp)
                )
            }
            
            // The update slot exists only while paired. The weighted spacer takes all leftover row
            // width, which pushes the column to the right edge, opposite the close icon.
            if(pairingState.value == PairingState.Paired) {
                Spacer(Modifier.weight(1f))
                Column {
                    // Update states other than Available and Updating leave this column empty.
                    when (updateState.value) {
                        // The remembered flag lives only while this branch is composed. If the
                        // state moves to Updating and back to Available, the flag is created
                        // again as true, so the button can be clicked again.
                        UpdateState.Available -> {
                            // Disabled after the first click so the update is started only once
                            var isUpdateButtonEnabled by remember { mutableStateOf(true) }
                            // A clickable `Text` is used rather than a button. The flag is cleared
                            // before `onUpdateClicked` runs, so a second tap is ignored even if
                            // the caller has not yet moved the state to Updating.
                            Text(
                                text = context.getString(R.string.btn_update),
                                modifier = Modifier
                                    .clickable(enabled = isUpdateButtonEnabled,
                                        onClick = {
                                            isUpdateButtonEnabled = false
                                            onUpdateClicked()
                                        }),
                                style = MaterialTheme.typography.body1,
                                textAlign = TextAlign.Center,
                                color = ThemeTokens.baseBackground
                            )
                        }
                        // The progress value is formatted into the string resource as a single
                        // argument, for example 75 becomes "75%" inside the updating message.
                        UpdateState.Updating -> {
                            Text(
                                text = context.getString(R.string.updating, "${updateProgress.value}%"),
                                style = MaterialTheme.typography.body1,
                                textAlign = TextAlign.Center,
                                color = ThemeTokens.baseBackground
                            )
                        }
                        else -> {}
                    }
                }
            }
        }

        // A finished update takes precedence over pairing and permissions. In that case the body
        // shows only the completion message, and the header's update column is empty because
        // Updated falls into its `else` branch.
        if (updateState.value == UpdateState.Updated) {
            Text(
                text = context.getString(R.string.update_after),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.subtitle1,
                color = ThemeTokens.successColor
            )
        } else {
            // Only states other than Connecting and Paired fall through to the permission check,
            // so the permission prompts never show during a connection attempt or after pairing.
            when (pairingState.value) {
                PairingState.Connecting -> {
                    Text(
                        text = context.getString(R.string.pairing_status_connecting),
                        style = MaterialTheme.typography.h6,
                        color = ThemeTokens.successColor
                    )
                }
                // The paired body is delegated entirely to `OnConnected`, which receives the same
                // controller that the permission buttons use.
                PairingState.Paired -> {
                    OnConnected(pairingController)
                }
                else -> {
                    // The permission state matters only when the device is neither connecting nor
                    // paired and no update has finished.
                    when (permissionState.value) {
                        // Each missing-permission state asks for its own permissions. The
                        // disabled-Bluetooth state asks to enable Bluetooth instead.
                        DashboardState.PermissionsRequired -> {
                            Text(
                                text = context.getString(R.string.pairing_status_permissions_required),
                                style = MaterialTheme.typography.body1,
                                color = ThemeTokens.successColor
                            )
                            // A 24dp gap separates each prompt's message from its button, and the
                            // four prompts below share this same message, spacer and centred-row
                            // layout.
                            Spacer(Modifier.height(24.dp))
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                                // Foreground location permissions are requested through the
                                // controller. Whatever the user answers is expected to come back
                                // as a new `permissionState` value, which redraws this branch.
                                TextButton(
                                    onClick = { pairingController.requestLocationPermissions() },
                                    content = { PromptButtonLabel(context.getString(R.string.grant_permissions)) }
                                )
                            }
                        }

                        // This prompt uses the same button label as the foreground one but calls a
                        // different controller method, so only the message text tells the two
                        // states apart.
                        DashboardState.BackgroundPermissionsRequired -> {
                            Text(
                                text = context.getString(R.string.pairing_status_bg_permissions_required),
                                style = MaterialTheme.typography.body1,
                                color = ThemeTokens.successColor
                            )
                            Spacer(Modifier.height(24.dp))
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                                TextButton(
                                    onClick = { pairingController.requestBackgroundLocationPermission() },
                                    content = { PromptButtonLabel(context.getString(R.string.grant_permissions)) }
                                )
                            }
                        }

                        // Location services being off is handled without the controller.
                        DashboardState.LocationDisabled -> {
                            Text(
                                text = context.getString(R.string.dialog_ask_for_gps),
                                style = MaterialTheme.typography.body1,
                                color = ThemeTokens.successColor
                            )
                            Spacer(Modifier.height(24.dp))
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                                // `OpenLocationSettingsAction(context)` is evaluated while the UI
                                // is built, and the function it returns is what runs on tap.
                                TextButton(
                                    onClick = OpenLocationSettingsAction(context),
                                    content = { PromptButtonLabel(context.getString(R.string.enable_location)) }
                                )
                            }
                        }

                        // Bluetooth being off is handled through the controller rather than by
                        // opening a settings screen.
                        DashboardState.BluetoothDisabled -> {
                            Text(
                                text = context.getString(R.string.pairing_status_bluetooth_disabled),
                                style = MaterialTheme.typography.body1,
                                color = ThemeTokens.successColor
                            )
                            Spacer(Modifier.height(24.dp))
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                                TextButton(
                                    onClick = { pairingController.requestEnableBluetooth() },
                                    content = { PromptButtonLabel(context.getString(R.string.enable_bluetooth)) }
                                )
                            }
                        }

                        // With Bluetooth on, the scanning list is shown and the chosen `Calbevo`
                        // device is passed straight on to `onDeviceSelected`.
                        DashboardState.BluetoothEnabled -> {
                            OnScanning(pairingController, onDeviceSelected)
                        }
                    }
                }
            }
        }
    }
}
