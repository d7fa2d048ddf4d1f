/*
 * Shows a pulse oximeter pairing dialog while the holder reports loading, and picks its body from
 * the holder's current connection stage. PulsoxPairingDialog collects both of the
 * ConnectionStateHolder's flows as Compose state, so each new value recomposes the dialog. The
 * Connected and Scanning bodies come from ConnectedStage and ScanningStage. Both of these use the
 * file-private dialogWidth.
 */
package com.calbevo.covid19.examination.connection

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calbevo.theme.ColorPalette
import com.calbevo.theme.Dimens
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

@Composable
fun PulsoxPairingDialog(
    pairingService: ConnectionStateHolder,
    onClose: (() -> Unit)?
) {
    val ctx = LocalContext.current

    val connectionState = pairingService.state.collectAsState()
    val loading by pairingService.loading.collectAsState()

    // Remembered per onClose so the clickable gets the same lambda across recompositions; when
    // onClose is null, tapping the icon does nothing.
    val close: () -> Unit = remember(onClose) { { onClose?.invoke() } }

    // The dialog exists only while loading is true; once it turns false nothing is drawn, whatever
    // the connection stage.
    if (loading) {
        // The empty dismiss and confirm slots mean a back press or an outside tap does not close
        // the dialog and no buttons appear, so the close icon is the only exit the dialog itself
        // offers.
        AlertDialog(
            onDismissRequest = { },
            confirmButton = { },
            text = {
                Column {
                    Row(
                        modifier = Modifier.padding(top = 8.dp, bottom = 16.dp)
                    ) {
                        // SrcIn tint paints the icon's shape in the highlight color and keeps only
                        // its own alpha, so the drawable's original colors never show.
                        Image(
                            modifier = Modifier
                                .size(20.dp)
                                .clickable(onClick = close),
                            painter = painterResource(id = R.drawable.ic_close_paring),
                            contentDescription = null,
                            colorFilter = ColorFilter.tint(
                                ThemeTokens.getHighlightColor(),
                                blendMode = BlendMode.SrcIn
                            )
                        )
                    }

                    // Each stage yields one body under the close row; NotConnected adds nothing,
                    // which leaves the dialog showing only the close icon.
                    when (connectionState.value) {
                        ConnectionStage.Connected -> ConnectedStage(pairingService)
                        ConnectionStage.Scanning -> ScanningStage(pairingService)
                        // Connecting shows a single status line with no picture and no
                        // dialogWidth, so its width follows the text.
                        ConnectionStage.Connecting -> Text(
                            text = ctx.getString(R.string.pairing_status_connecting),
                            style = MaterialTheme.typography.h6,
                            color = ThemeTokens.getTextColor()
                        )

                        ConnectionStage.NotConnected -> {
                        }
                    }
                }
            },
            shape = Dimens.shape
        )
    }
}

@Composable
fun ConnectedStage(pairingService: ConnectionStateHolder) {
    val ctx = LocalContext.current
    Column(
        modifier = Modifier.width(dialogWidth)
    ) {
        Text(
            text = ctx.getString(R.string.pairing_status_connected),
            style = MaterialTheme.typography.h6,
            color = ThemeTokens.getTextColor()
        )
        Spacer(modifier = Modifier.height(16.dp))
        // weight(1f) gives the picture the column height left after the title and spacer, and Fit
        // keeps its aspect ratio inside that area.
        Image(
            modifier = Modifier.fillMaxWidth(1f).weight(1f),
            contentScale = ContentScale.Fit,
            painter = painterResource(id = R.drawable.pairing),
            contentDescription = null
        )
    }
}

@Composable
fun ScanningStage(pairingService: ConnectionStateHolder) {
    Column(
        modifier = Modifier.width(dialogWidth)
    ) {
        Text(
            text = "Wyszukiwanie",
            style = MaterialTheme.typography.h6,
            color = ThemeTokens.getTextColor()
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "Pulsoksymetru",
                style = MaterialTheme.typography.h6,
                color = ThemeTokens.getAccentColor(),
            )

            Spacer(modifier = Modifier.width(8.dp))

            // No progress value is passed, so the spinner is indeterminate and runs for as long as
            // the Scanning stage is shown.
            CircularProgressIndicator(
                modifier = Modifier.width(28.dp).height(28.dp),
                color = ThemeTokens.getTextColor(),
                strokeWidth = 2.dp
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Image(
            modifier = Modifier.fillMaxWidth(1f).weight(1f),
            contentScale = ContentScale.Fit,
            painter = painterResource(id = R.drawable.image_pulsox_pairing),
            contentDescription = null
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The hint spans the full column width with 16dp side padding and centred text, so long
        // wording wraps symmetrically under the picture.
        Text(
            text="Włącz i załóż pulsoksymetr",
            modifier = Modifier
                .fillMaxWidth(1f)
                .padding(horizontal = 16.dp),
            color = ColorPalette.getGreyColor(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.body1,
            )

    }
}

/**
 * Shared by both stage columns so the dialog keeps one width when the stage switches between
 * Scanning and Connected.
 */
private val dialogWidth = 350.dp
