/*
 * Draws the update screen from the view model's state: it observes viewModel.state and shows an
 * offer to update, a downloading spinner or a failure message with retry. User actions go out only
 * through viewModel.downloadUpdate and onBackPressed. The screen never changes the state itself
 * and waits for the view model to publish the next one. AppUpdateView supplies the frame, a top
 * bar above a centred column, and UpdateStatusView chooses the content inside it.
 */
package com.calbevo.activities.app_update

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calbevo.log.AppLogger
import com.calbevo.theme.ThemeTokens
import java.io.File

/**
 * Full-screen update page: a top bar with a back button above the current download status.
 */
@Composable
fun AppUpdateView(
    viewModel: AppUpdateViewModel,
    onBackPressed: () -> Unit,
    installApk: (File) -> Unit
) {
    Scaffold {
        // The background comes after fillMaxSize, so the secondary colour covers the whole screen
        // behind both the bar and the status area.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ThemeTokens.secondaryColor)
        ) {
            // The back arrow calls the same onBackPressed as the postpone button in the idle view.
            TopAppBar(
                title = {
                    Text(
                        "App Update",
                        color = ThemeTokens.onSurfaceTintColor
                    )
                },
                navigationIcon = {
                    BackButtonComposable(onBackPressed)
                },
                backgroundColor = ThemeTokens.topBarColor
            )
            // Fills the space below the top bar and centres the status content in it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Callbacks pass through unchanged; the status view reads the state itself.
                UpdateStatusView(viewModel, onBackPressed, installApk)
            }
        }
    }
}

/**
 * Emits the content for one state into the caller's centred Column, so each Text, Spacer and
 * button stacks vertically there with the gaps set by the Spacers.
 */
@Composable
fun UpdateStatusView(
    viewModel: AppUpdateViewModel,
    onBackPressed: () -> Unit,
    installApk: (File) -> Unit
) {
    // observeAsState recomposes on every value the view model posts and yields null until the
    // first one arrives.
    val observedState by viewModel.state.observeAsState()
    // No value published yet is shown as the idle state
    val state = observedState ?: UpdateState.Idle

    // A new value from the view model recomposes this function and replaces the whole branch
    // shown.
    when (state) {
        UpdateState.Idle -> {
            Text(
                "Dostępna aktualizacja",
                color = ThemeTokens.errorColor,
                style = MaterialTheme.typography.h5,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(16.dp))

            // Color.Unspecified lets this text take the surrounding content colour, unlike the
            // headline, which uses the theme's error colour.
            Text(
                "Nowa wersja aplikacji jest dostępna do pobrania. Prosimy niezwłocznie dokonać aktualizacji, aby zapewnić jak najwyższą jakość badań.",
                color = Color.Unspecified,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(48.dp))

            // The click only asks the view model to download, and the screen switches to the
            // downloading view when it publishes the new state.
            Button(
                onClick = {
                    AppLogger.log("Download clicked")
                    viewModel.downloadUpdate()
                }
            ) {
                Text("Aktualizuj")
            }

            Spacer(Modifier.height(16.dp))

            // Postponing just leaves the screen the same way as the top bar back button, with no
            // change of state.
            TextButton(
                onClick = onBackPressed
            ) {
                Text("Później")
            }
        }

        is UpdateState.Progress, is UpdateState.Completed -> {
            // Completed shows the same downloading view as Progress, so this screen never leaves
            // the spinner once a download finishes.
            Text(
                "Pobieranie aktualizacji...",
                color = ThemeTokens.errorColor,
                style = MaterialTheme.typography.h5,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(16.dp))

            // Indeterminate: no progress value is passed, so whatever Progress carries is never
            // shown as a fraction.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(48.dp)
            )
        }

        is UpdateState.Failed -> {
            // Failed reuses the idle layout with another message and a single retry button;
            // leaving without retrying is only possible through the top bar.
            Text(
                "Coś poszło nie tak :(",
                color = ThemeTokens.errorColor,
                style = MaterialTheme.typography.h5,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(16.dp))

            Text(
                "Upewnij się, że masz dobre połączenie internetowe i spróbuj ponownie.",
                color = Color.Unspecified,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(32.dp))

            // Retry starts the download again from Failed, but unlike the first attempt it does
            // not log the click.
            Button(
                onClick = { viewModel.downloadUpdate() }
            ) {
                Text("Spróbuj ponownie")
            }
        }
    }
}
