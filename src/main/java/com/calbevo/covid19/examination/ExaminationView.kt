/*
 * Builds the examination screen from the view model's single state flow and the pairing
 * controller's flows. A top bar is titled by examination type, a scrolling column shows the device
 * cards, and a fixed bottom area changes with examinationState. Each dialog is raised by its own
 * state flag and clears that flag through the view model's matching setter, so whether it shows
 * depends only on state. Ending goes through a confirmation that calls stopServiceAction; after
 * synchronization, the questionnaire choice calls upload with true or false.
 */
package com.calbevo.covid19.examination

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aidmed.R
import com.calbevo.covid19.examination.animation.AidmedComponent
import com.calbevo.covid19.examination.animation.NasalCannulaComponent
import com.calbevo.covid19.examination.animation.PulsoxComponent
import com.calbevo.covid19.examination.animation.deviceHelpOpened
import com.calbevo.covid19.examination.connection.ConnectionStateHolder
import com.calbevo.covid19.examination.connection.PulsoxPairingDialog
import com.calbevo.covid19.main.BluetoothPermissionsDialog
import com.calbevo.covid19.questionnaire.QuestionnaireActivity
import com.calbevo.dashboard.PairingController
import com.calbevo.dashboard.componentlist.ui.PairingDialog
import com.calbevo.models.ExaminationType
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens
import com.calbevo.theme.dialogShape
import com.google.gson.Gson
import java.util.Locale

/**
 * The examination screen: the readiness message, the band, pulse-oximeter and nasal-cannula cards,
 * the timer with the start and stop button, and every dialog the view model's flags raise.
 */
@Composable
internal fun ExaminationView(
    viewModel: ExaminationViewModel,
    connectionHelper: ConnectionStateHolder,
    dashboard: PairingController,
    stopServiceAction: () -> Unit,
    backPressAction: () -> Unit,
    activity: ExaminationActivity,
) {
    // Collected as Compose state, so any change in these flows recomposes the screen.
    val state by viewModel.state.collectAsState()
    val pairingDialogVisible by dashboard.pairingDialogVisible.collectAsState()
    val btState by dashboard.bluetoothState.collectAsState()

    Column(Modifier.fillMaxSize().background(ThemeTokens.baseBackground)) {
        // Any type other than Short gets the night-examination title.
        TopAppBar(
            title = {
                Text(
                    text = stringResource(
                        if (state.examinationType == ExaminationType.Short) R.string.short_examination
                        else R.string.night_examination
                    ),
                    style = AppTypography.appBarTitle.copy(color = ThemeTokens.topBarContent)
                )
            },
            navigationIcon = {
                // Back asks before the examination ends, as the system back does.
                IconButton(onClick = backPressAction) {
                    // Sized to 20 dp and tinted with the top bar's text colour. It has no content
                    // description.
                    Image(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_back),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        colorFilter = ColorFilter.tint(ThemeTokens.topBarTextColor)
                    )
                }
            },
            backgroundColor = ThemeTokens.topBarBackground
        )

        // The weight gives this column the height left between the top bar and the bottom area, so
        // only the device cards scroll.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            // The message is picked from examinationInfo, which comes from the same state that
            // drives the bottom area.
            ConnectionStatusMessage(viewModel, state.examinationInfo)
            AidmedComponent(viewModel, dashboard)
            PulsoxComponent(viewModel, connectionHelper)
            NasalCannulaComponent(viewModel)
            app.mock.MockControllerView()
        }

        // Stays under the scrolling column, so the timer and its button are always visible.
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Started shows the timer with a stop button, WaitingForSynchronization shows a
            // spinner with no button, and every other state shows the start button.
            when (state.examinationState) {
                ExaminationState.Started -> {
                    // formatSeconds never carries minutes into hours: 3725 s shows as "62:05", and
                    // an eight-hour night examination as "480:00".
                    Text(
                        text = formatSeconds(state.examinationSecondsPassed),
                        color = ThemeTokens.primaryColor,
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(8.dp))
                    // This does not stop at once: it goes to the view model's onStopPressed.
                    Button(onClick = { viewModel.onStopPressed() }, shape = RoundedCornerShape(50)) {
                        Text(endLabel(state.examinationState))
                    }
                }
                // No button is drawn here, so the examination cannot be started or stopped from
                // the bottom area while data is synchronizing.
                ExaminationState.WaitingForSynchronization -> {
                    CircularProgressIndicator(color = ThemeTokens.primaryColor)
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "Synchronizacja danych…",
                        color = ThemeTokens.primaryColor,
                        textAlign = TextAlign.Center
                    )
                }
                else -> {
                    // Enabled only when every device is ready; the view model checks it again.
                    Button(
                        onClick = { viewModel.onStartPressed() },
                        enabled = state.examinationState == ExaminationState.CanStart,
                        shape = RoundedCornerShape(50)
                    ) {
                        Text("Rozpocznij badanie")
                    }
                }
            }
        }
    }

    // The dismiss writes the controller's flag directly instead of going through the view model.
    if (pairingDialogVisible) {
        PairingDialog(pairingController = dashboard, onDismiss = { dashboard.pairingDialogVisible.value = false })
    }

    // Composed on every pass with no visibility check here. onClose clears
    // connectionHelper.loading.
    PulsoxPairingDialog(connectionHelper, onClose = { connectionHelper.loading.value = false })

    // Also composed on every pass, and given the shared deviceHelpOpened value.
    HelpChoiceDialog(deviceHelpOpened)

    // Raised by the state flag, and given the Bluetooth state collected above together with the
    // activity.
    if (state.showBluetoothDialog) {
        BluetoothPermissionsDialog(
            btState = btState,
            onDismiss = { viewModel.setShowBluetoothDialog(false) },
            activity = activity
        )
    }

    // Confirming first hides the warning and then calls stopServiceAction. Dismissing, or the
    // cancel button, only hides it.
    if (state.showEndExaminationWarningDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.setShowEndExaminationWarningDialog(false) },
            text = {
                Text(
                    "Czy na pewno chcesz zakończyć badanie?",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
            },
            confirmButton = {
                Button(onClick = {
                    viewModel.setShowEndExaminationWarningDialog(false)
                    stopServiceAction()
                }) {
                    // Uses endLabel, so the confirm button shows the break-off label while the
                    // state is WaitingForSynchronization and the end label in any other state.
                    Text(endLabel(state.examinationState))
                }
            },
            dismissButton = {
                Button(onClick = { viewModel.setShowEndExaminationWarningDialog(false) }, content = CancelTextContent)
            },
            shape = dialogShape
        )
    }

    // InfoDialog clears the flag on its button and on outside dismissal alike, so the notice
    // cannot reappear by itself.
    if (state.showPulsoxLostDialog) {
        InfoDialog(
            title = "Utracono połączenie z pulsoksymetrem",
            description = "Badanie zostało przerwane. Nałóż pulsoksymetr i rozpocznij badanie ponownie.",
            buttonLabel = "Rozumiem",
            confirm = { viewModel.setShowPulsoxLostDialog(false) }
        )
    }

    // Works the same way as the pulse-oximeter notice, but is driven by its own flag.
    if (state.showNasalCannulaLostDialog) {
        InfoDialog(
            title = "Zdjęto kaniulę donosową",
            description = "Badanie zostało przerwane. Nałóż kaniulę donosową i rozpocznij badanie ponownie.",
            buttonLabel = "Rozumiem",
            confirm = { viewModel.setShowNasalCannulaLostDialog(false) }
        )
    }

    // A one-button notice about the night examination, cleared the same way as the other notices.
    if (state.showNightExaminationInfoDialog) {
        InfoDialog(
            title = "Badanie nocne",
            description = "Badanie trwa całą noc. Rano zakończ je przyciskiem Zakończ.",
            buttonLabel = "Rozumiem",
            confirm = { viewModel.setShowNightExaminationInfoDialog(false) }
        )
    }

    // Retrying hides the dialog before calling upload(false), so a second failure can raise it
    // again.
    if (state.showSynchronizationErrorDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.setShowSynchronizationErrorDialog(false) },
            text = {
                Text(
                    "Nie udało się wysłać badania. Sprawdź połączenie z internetem.",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
            },
            confirmButton = {
                Button(onClick = {
                    viewModel.setShowSynchronizationErrorDialog(false)
                    viewModel.upload(false)
                }) {
                    Text("Spróbuj ponownie")
                }
            },
            dismissButton = {
                Button(onClick = { viewModel.setShowSynchronizationErrorDialog(false) }, content = CancelTextContent)
            },
            shape = dialogShape
        )
    }

    // After the synchronization: filling in the questionnaire sends the examination event with the
    // answers; cancelling sends it at once without them.
    if (state.examinationState == ExaminationState.AskingForQuestionnaire) {
        // onDismissRequest does nothing, so tapping outside or pressing back cannot close this
        // dialog. It disappears only when upload moves the state away from AskingForQuestionnaire.
        // Confirming passes the events from createUserEvents to QuestionnaireActivity as JSON in
        // an extra, then calls upload(true).
        AlertDialog(
            onDismissRequest = { },
            text = CompletionContent,
            confirmButton = {
                Button(onClick = {
                    activity.startActivity(
                        Intent(activity, QuestionnaireActivity::class.java)
                            .putExtra("PARAM_COVID_19_USER_EVENTS", Gson().toJson(viewModel.createUserEvents()))
                    )
                    viewModel.upload(true)
                }, content = FillFormTextContent)
            },
            dismissButton = {
                Button(onClick = { viewModel.upload(false) }, content = CancelTextContent)
            },
            shape = dialogShape
        )
    }
}

/**
 * The readiness message for the current ExaminationInfo.
 */
@Composable
fun ConnectionStatusMessage(viewModel: ExaminationViewModel, info: ExaminationInfo) {
    // A when expression with no else branch, so it must cover every ExaminationInfo value: adding
    // a value requires a message here before the code compiles.
    val text = when (info) {
        ExaminationInfo.BluetoothDisabled -> "Bluetooth jest wyłączony. Włącz Bluetooth, aby kontynuować."
        ExaminationInfo.ServerConnectionFailed -> "Brak połączenia z serwerem."
        ExaminationInfo.ServerConnectionFailedInProgress -> "Brak połączenia z serwerem. Trwa synchronizacja danych…"
        ExaminationInfo.PhoneLowBatter -> "Niski poziom baterii telefonu. Podłącz telefon do ładowarki."
        ExaminationInfo.AidmedLowBattery -> "Niski poziom baterii Aidmeda. Naładuj Aidmeda."
        ExaminationInfo.DevicesNotReady -> "Połącz i nałóż wszystkie urządzenia, aby rozpocząć badanie."
        ExaminationInfo.OK -> "Wszystko gra. Możesz rozpocząć badanie."
    }
    // Only OK is drawn in the primary colour; every warning uses the secondary text colour.
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        color = if (info == ExaminationInfo.OK) ThemeTokens.primaryColor else ThemeTokens.secondaryTextColor,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center
    )
}

/**
 * A dialog with a title, a description and one button, which also runs on a dismiss request.
 */
@Composable
fun InfoDialog(title: String, description: String, buttonLabel: String, confirm: () -> Unit) {
    // The same confirm lambda runs on dismissal and on the button, so the caller's flag is cleared
    // however the dialog closes.
    AlertDialog(
        onDismissRequest = confirm,
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { Text(description) },
        confirmButton = { TextButton(onClick = confirm) { Text(buttonLabel) } },
        shape = dialogShape
    )
}

/**
 * The label of the button that ends the examination: while the data is synchronized it breaks the
 * wait off, otherwise it ends the examination.
 */
private fun endLabel(examinationState: ExaminationState): String = when (examinationState) {
    // The only state with the break-off label. The stop button itself shows only in Started, so
    // this label appears only on the end-warning dialog.
    ExaminationState.WaitingForSynchronization -> "Przerwij"
    else -> "Zakończ"
}

/** Minutes and seconds, as 14:05. */
private fun formatSeconds(seconds: Int): String =
    String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
