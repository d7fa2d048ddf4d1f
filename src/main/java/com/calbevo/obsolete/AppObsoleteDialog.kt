/*
 * Shows a modal alert telling the user the app is obsolete, with Cancel and OK buttons that both
 * end by calling the caller's dismiss callback. OK first tries to open the store listing at
 * AppUrls.storeUrl in the Play Store app, and logs the error instead of crashing if no activity
 * can take it. The dialog keeps no visibility state of its own, so it stays on screen until the
 * caller reacts to the callback by removing it from composition.
 */
package com.calbevo.obsolete

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.calbevo.sdk.Logger
import com.calbevo.upload.AppUrls
import com.calbevo.theme.ThemeTokens as AppColors
import com.calbevo.theme.AppTypography
import com.calbevo.theme.Dimens
import com.aidmed.R

@Composable
fun AppObsoleteDialog(onDialogDismissed: () -> Unit) {
    val context = LocalContext.current

    // Keyed on onDialogDismissed, remember keeps the same lambda across recompositions and
    // rebuilds it only when the caller passes a new callback; it handles outside taps and back
    // presses.
    val onDismiss = remember(onDialogDismissed) {
        { onDialogDismissed() }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        buttons = {
            Row(
                modifier = Modifier.padding(16.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                TextButton(onClick = onDialogDismissed) {
                    Text(
                        text = "Cancel",
                    )
                }

                Spacer(modifier = Modifier.width(16.dp))

                TextButton(onClick = {
                    // Opens the Play Store page so the user can update the app
                    with(context) {
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(AppUrls.storeUrl)
                            // Pinning the package limits the intent to the Play Store app, so if
                            // that app is missing, startActivity throws ActivityNotFoundException
                            // rather than resolving to another handler.
                            setPackage("com.android.vending")
                        }

                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Logger.error("Failed to open google play for update", e)
                        }

                        // This sits after the try block, so it runs whether or not the store
                        // opened, and the dialog always closes on OK.
                        onDialogDismissed()
                    }
                }) {
                    Text(
                        text = "OK",
                    )
                }
            }
        },
        text = {
            Column {
                // Both texts are read from string resources through the context and drawn in the
                // theme text color.
                Text(
                    text = context.getString(R.string.failed_connect),
                    style = AppTypography.title.copy(color = AppColors.text),
                )

                Text(
                    text = context.getString(R.string.app_obsolete_text),
                    style = AppTypography.subtitle.copy(color = AppColors.text)
                )
            }
        },
        shape = Dimens.roundedShape,
    )
}
