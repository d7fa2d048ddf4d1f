/*
 * Builds the aidmed main screen: a top bar with profile and band-pairing buttons, the examination
 * history, and a button that starts a new examination. Starting takes three steps. The button
 * raises the view model's dialog flag, ExaminationTypeDialog reports the picked type, and that
 * type is stored in the view model before the examination starts, either at once or after pairing
 * through PairingController. The pairing, obsolete-app and type dialogs each follow their own
 * state flow. Every composable here recomposes from flows collected from EventsViewModel or
 * PairingController.
 */
package com.calbevo.covid19.main

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calbevo.activities.profile.ProfileActivity
import com.calbevo.dashboard.PairingController
import com.calbevo.dashboard.componentlist.ui.PairingDialog
import com.calbevo.obsolete.AppObsoleteDialog
import com.calbevo.managers.CalbevoManager
import com.calbevo.models.EventItem
import com.calbevo.models.ExaminationType
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens
import com.aidmed.R
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A pill-shaped, primary-coloured 64dp button whose only behaviour is the click passed in;
 * Covid19MainView passes the lambda that opens the type dialog.
 */
@Composable
private fun OutlinedActionButton(onClick: () -> Unit) {
    // A zero-width stroke draws no visible outline, even though the button is an outlined one.
    val border = BorderStroke(0.dp, Color.Transparent)
    val buttonColors = ButtonDefaults.outlinedButtonColors(backgroundColor = MaterialTheme.colors.primary)
    // 50 is a percent of the smaller side. At 64dp height that gives a 32dp radius, which is a
    // full pill.
    val shape = RoundedCornerShape(50)

    // enabled is fixed to true, so the button can be tapped while the list is loading or while no
    // band is paired.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.height(64.dp),
        enabled = true,
        shape = shape,
        colors = buttonColors,
        border = border
    ) {
        NewStudyButtonContent()
    }
}

/**
 * Main screen content
 */
@Composable
private fun MainScreenContent(viewModel: EventsViewModel, onPairingClick: () -> Unit) {
    // Collecting both band flows here redraws the top bar whenever the band connects, drops or
    // reports a new battery level.
    val context = LocalContext.current
    val bandDisconnected by viewModel.bandDisconnected.collectAsState()
    val bandBattery by viewModel.bandBattery.collectAsState()
    // The profile screen is started from the composition's context, using ProfileActivity's own
    // intent factory.
    val userIconAction = { context.startActivity(ProfileActivity.createIntent(context)) }

    // The navigation slot opens the profile and the actions slot hands pairing to onPairingClick;
    // the title text comes from a string resource.
    TopAppBar(
        title = {
            Text(
                text = context.resources.getString(R.string.aidmed_title),
                style = AppTypography.appBarTitle.copy(color = ThemeTokens.topBarContent)
            )
        },
        navigationIcon = {
            IconButton(onClick = userIconAction) {
                UserIconContent()
            }
        },
        actions = {
            IconButton(
                onClick = onPairingClick,
                content = {
                    BandStatusIcon(bandDisconnected, bandBattery)
                }
            )
        },
        backgroundColor = ThemeTokens.topBarBackground
    )
    // The same 1dp divider closes the list further down, so the list sits between two dividers.
    Divider(modifier = Modifier.height(1.dp))
}

/**
 * Connects the main screen to pairing and to the start of an examination. onNewExaminationListener
 * receives the type only once a band is connected, either immediately or from the paired listener.
 */
@Composable
fun Covid19MainView(
    viewModel: EventsViewModel,
    pairingService: PairingController,
    onNewExaminationListener: (ExaminationType) -> Unit
) {
    val context = LocalContext.current
    // Collected as state, so PairingDialog appears and disappears as the controller's flag
    // changes.
    val isVisible by pairingService.pairingDialogVisible.collectAsState()

    // A connected device starts the examination right away. Otherwise the same start is deferred
    // into the paired listener, which is set before pairing begins. A null selectedType makes both
    // paths do nothing.
    val connectToPairingDevice: () -> Unit = {
        val manager = CalbevoManager.getInstance()

        if (manager.isConnected) {
            viewModel.selectedType?.let { onNewExaminationListener(it) }
        } else {
            pairingService.setOnPairedListener {
                viewModel.selectedType?.let { onNewExaminationListener(it) }
            }
            pairingService.startPairing(context)
        }
    }

    // This only opens the type dialog. Pairing or starting an examination happens after a type is
    // picked.
    val newExamination = {
        viewModel.getDialogVisible().value = true
    }

    // The type must be stored before connecting, because connectToPairingDevice reads it from the
    // view model rather than taking it as an argument.
    val selectedTypeCallback = { type: ExaminationType ->
        viewModel.selectedType = type
        connectToPairingDevice()
    }

    // The column is full width and centred horizontally, so the action button sits in the middle
    // below the list.
    Column(
        modifier = Modifier.fillMaxWidth().background(ThemeTokens.surface, shape = RectangleShape),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Pairing from the top bar clears the listener first, so finishing that pairing cannot
        // start an examination for a type chosen earlier.
        MainScreenContent(viewModel) {
            pairingService.setOnPairedListener(null)
            pairingService.startPairing(context)
        }
        // EventList takes weight(1f) from this column, so the list fills the height between the
        // top bar and the bottom button block.
        EventList(viewModel = viewModel)
        Divider(modifier = Modifier.height(1.dp))
        // Equal 16dp gaps above and below keep the 64dp button clear of the divider and of the
        // screen bottom.
        Spacer(modifier = Modifier.height(16.dp))
        OutlinedActionButton(newExamination)
        Spacer(modifier = Modifier.height(16.dp))
    }

    // Hiding the dialog is all this does. Any paired listener stays set.
    val dismissPairingDialog = {
        pairingService.pairingDialogVisible.value = false
    }
    // The dialog is composed only while the flag is true; dismissing it writes false, which
    // removes it on the next recomposition.
    if (isVisible) {
        PairingDialog(
            pairingController = pairingService,
            onDismiss = dismissPairingDialog
        )
    }

    // This is read independently of the pairing dialog, so both dialogs can be composed at once.
    val isAppObsolete by pairingService.appObsolete.collectAsState()
    if (isAppObsolete) {
        // The controller's own dismiss method is passed as the callback, so clearing appObsolete
        // is left to PairingController.
        AppObsoleteDialog(pairingService::dismissAppObsoleteDialog)
    }

    // The dialog is always composed and decides from its own state flow whether to draw anything.
    ExaminationTypeDialog(
        isShownState = viewModel.getDialogVisible(),
        onSelectedTypeCallback = selectedTypeCallback
    )
}

/**
 * Shows the type chooser while isShownState is true. Picking a row reports its type and then
 * closes the dialog, and any other way out only closes it. The caller owns the flag, so one flow
 * both opens and closes the dialog.
 */
@Composable
fun ExaminationTypeDialog(isShownState: MutableStateFlow<Boolean>, onSelectedTypeCallback: (ExaminationType) -> Unit) {
    val isShown by isShownState.collectAsState()
    // Every way out of the dialog ends here: an outside tap, the cancel row, and each pick after
    // its callback has run.
    val dismissDialog = { isShownState.value = false }

    // The selection runs before the dismissal, so pairing or the examination is already requested
    // by the time the dialog closes.
    val callback = { type: ExaminationType ->
        onSelectedTypeCallback.invoke(type)
        dismissDialog.invoke()
    }

    if (isShown) {
        // buttons is empty, so the three clickable rows in the text slot are the only controls.
        AlertDialog(
            onDismissRequest = dismissDialog,
            buttons = {},
            text = {
                Column {
                    // uppercase() without a locale uses the invariant locale, so the title's
                    // casing does not depend on the device language.
                    Text(
                        text = "Typ badania".uppercase(),
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    Divider(modifier = Modifier.fillMaxWidth(), color = ThemeTokens.divider)

                    // Each row fills the width, so a tap anywhere across the dialog selects it;
                    // the Short and Night rows both go through callback.
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { callback(ExaminationType.Short) },
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Kr\u00f3tkie",
                            modifier = Modifier.padding(24.dp),
                            fontSize = 16.sp
                        )
                    }
                    Divider(modifier = Modifier.fillMaxWidth(), color = ThemeTokens.divider)

                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { callback(ExaminationType.Night) },
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Nocne",
                            modifier = Modifier.padding(24.dp),
                            fontSize = 16.sp
                        )
                    }
                    Divider(modifier = Modifier.fillMaxWidth(), color = ThemeTokens.divider)

                    // Cancel only closes the dialog and leaves viewModel.selectedType as it was.
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable(onClick = dismissDialog),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Anuluj",
                            modifier = Modifier.padding(24.dp),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            },
            shape = RoundedCornerShape(8.dp)
        )
    }
}

/**
 * Event list view
 */
@Composable
private fun ColumnScope.EventList(viewModel: EventsViewModel) {
    // Collected so that the spinner, the empty message or the list is chosen again each time the
    // loaded events change.
    val events by viewModel.events.collectAsState()
    // eventsLoading is read as Compose state directly, while events is a flow collected into
    // state.
    val eventsLoading by viewModel.eventsLoading

    // Loading is checked first, so the spinner hides both the empty message and any stale list
    // while events load.
    when {
        // Each branch uses weight(1f), which is available because this is a ColumnScope extension,
        // so the spinner, the message and the list all take the same slot between the two
        // dividers.
        eventsLoading -> {
            Column(
                modifier = Modifier.fillMaxWidth().weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp)
                )
            }
        }
        // An empty list after loading shows the message. That includes a list left empty because
        // the first load failed.
        events.isEmpty() -> Column(
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Brak bada\u0144",
                modifier = Modifier.padding(horizontal = 16.dp),
                color = ThemeTokens.onSecondaryContainer,
                fontSize = 28.sp
            )
        }
        else -> {
            // The list scrolls inside its weighted slot, so a long history keeps the button below
            // it on screen.
            Column(modifier = Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())) {
                // Each card gets a 12dp spacer above it. The 24dp spacer after the loop keeps the
                // last card off the divider when scrolled to the end.
                events.forEach { event ->
                    Spacer(modifier = Modifier.height(12.dp))
                    // Cards appear in the order the server returned the events; nothing is sorted
                    // here.
                    EventCard(viewModel, item = event)
                }

                Spacer(
                    modifier = Modifier.height(
                        24.dp
                    )
                )
            }
        }
    }
}

/**
 * Wraps one event's row in a card with the theme's card modifier and 8dp corners; cardModifier is
 * reached through with(ThemeTokens).
 */
@Composable
fun EventCard(viewModel: EventsViewModel, item: EventItem) {
    // The context is read here and handed to EventRow, which needs it to build the date and type
    // strings.
    val context = LocalContext.current
    Card(
        modifier = with(ThemeTokens) { Modifier.cardModifier() },
        shape = RoundedCornerShape(8.dp),
        content = {
            EventRow(item, context)
        }
    )
}
