/*
 * Draws the symptom questionnaire and passes its outcomes to QuestionnaireViewModel. Each answer
 * is a Field bound to one of the view model's state flows and to a private open flag held by
 * QuestionnaireView; choosing an option writes to the flow directly. Leaving goes through the top
 * bar: the send action calls sendForm(true), while the back arrow raises dialogState and the exit
 * dialog's skip button calls sendForm(false). An error dialog appears whenever the view model's
 * errorState is true.
 */
package com.calbevo.covid19.questionnaire

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calbevo.covid19.examination.InfoDialog
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The questionnaire's top bar and the 1dp divider under it: a back arrow that asks before leaving,
 * and a send action at the right end that submits at once with no confirmation.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun SubmitButtonBar(
    viewModel: QuestionnaireViewModel,
) {
    // The back arrow does not leave the screen. It raises dialogState, which ExitWarningDialog
    // watches to ask for confirmation.
    val onOpenWarning = {
        viewModel.dialogState.value = true
    }

    // Submitting sends with true, while skipping from the exit dialog sends with false.
    val onSubmit = {
        viewModel.sendForm(true)
    }

    // The send action is a clickable row rather than a button, so its tap area spans the bar's
    // full height and it has no button background.
    TopAppBar(
        backgroundColor = ThemeTokens.baseBackground,
        title = {
            Text(
                "Kwestionariusz",
                style = AppTypography.h6.copy(color = ThemeTokens.titleColor),
            )
        },
        navigationIcon = {
            IconButton(onClick = onOpenWarning) {
                ArrowBackIcon()
            }
        },
        actions = {
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .clickable(onClick = onSubmit),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only horizontal padding is set; the row's fillMaxHeight and centred alignment
                // already place the label vertically.
                Text(
                    "Wyślij",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
                    color = ThemeTokens.topBarTextColor,
                    fontSize = 14.sp,
                )
            }
        },
    )
    // The 1dp line separates the bar from the scrolling content.
    Divider(modifier = Modifier.height(1.dp))
}

/**
 * Holds the questionnaire's two dialogs: the exit confirmation, driven by the flow passed in, and
 * the error dialog, driven by the view model's errorState.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ExitWarningDialog(showExitWarningState: MutableStateFlow<Boolean>, viewModel: QuestionnaireViewModel) {
    val context = LocalContext.current

    val exitState by showExitWarningState.collectAsState()

    val exitDismiss = {
        showExitWarningState.value = false

    }

    // The dialog flag is cleared before sendForm(false) is called, so the dialog is already hidden
    // whatever sending does.
    val exitConfirm: () -> Unit = {
        exitDismiss()
        viewModel.sendForm(false)
    }

    // The dialog is shown only while the flow is true. Every way of dismissing it, including an
    // outside tap, resets the flow through exitDismiss.
    if (exitState) {
        // Both buttons sit in the confirm slot, cancel first. Cancel only hides the dialog, so
        // nothing is sent and the form stays on screen.
        AlertDialog(
            onDismissRequest = exitDismiss,
            confirmButton = {
                Button(onClick = exitDismiss, content = CancelButton)
                Button(onClick = exitConfirm, content = SkipButton)
            },
            text = {
                Text(
                    "Czy na pewno chcesz pominąć wysłanie formularza?",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
            },
        )
    }

    // This is independent of the exit dialog. It stays up while errorState is true, and clearing
    // it is left to viewModel.dismissError.
    if (viewModel.errorState.collectAsState().value) {
        InfoDialog(
            title = "Wystąpił nieznany błąd",
            description = "Niestety, nie udało się poprawnie przeprowadzić badania. Spróbuj wykonać badanie ponownie.",
            buttonLabel = "Rozumiem",
            confirm = {
                viewModel.dismissError()
            }
        )
    }
}

/**
 * The star-projected flow lets one composable serve both Intensity and WellBeing fields; writes
 * cast it back, hence the suppression.
 */
@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun Field(name: String, field: MutableStateFlow<*>, showOptions: MutableStateFlow<Boolean>) {
    // One shape is shared by the shadow and the background, so the shadow follows the box's
    // rounded corners.
    val shape = RoundedCornerShape(4.dp)

    // Open state lives in a flow supplied by the caller, so each field needs its own flow or their
    // dialogs open together.
    val opened by showOptions.collectAsState()
    // open and close only flip the caller's flag; the field's value is written by the option
    // callbacks in the dialog.
    val open = {
        showOptions.value = true
    }
    val close = {
        showOptions.value = false
    }

    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the name take the space left beside the fixed 128dp value box, which
        // stays at the end of the row.
        Text(
            name,
            modifier = Modifier.weight(1f),
            color = ThemeTokens.primaryColor,
            fontSize = 20.sp
        )
        // The 128 by 28dp value box is the only tap target that opens the options; the name text
        // has no click handler.
        Row(
            modifier = Modifier
                .width(128.dp)
                .height(28.dp)
                .shadow(8.dp, shape)
                .background(ThemeTokens.baseBackground, shape)
                .clickable(onClick = open),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label comes from the runtime type of the current value; null or any other type
            // shows "-".
            Text(
                when (field.value) {
                    is Intensity -> (field.value as Intensity).label
                    is WellBeing -> (field.value as WellBeing).label
                    else -> "-"
                },
                color = ThemeTokens.errorColor,
                fontSize = 16.sp
            )
        }
    }

    // The dialog's confirm button and the back row both call close, so either one leaves the value
    // as it was.
    if (opened) {
        AlertDialog(
            onDismissRequest = close,
            confirmButton = { TextButton(onClick = close, content = { CancelFooterButton() }) },
            text = {

                Column {
                    // The branch follows the runtime type of the current value, so a null or other
                    // value shows only the back row; the unchecked casts rely on the flow holding
                    // that same enum type.
                    when (field.value) {
                        is Intensity -> Intensity.values().forEach {
                            // For an Intensity field every Intensity constant is listed in
                            // declaration order, from None to Severe.
                            IntensityFieldOption(it) { selected ->
                                (field as MutableStateFlow<Intensity>).value = selected
                                // The choice is written before closing, so the field shows the new
                                // value once the dialog goes.
                                close()
                            }
                        }
                        is WellBeing -> WellBeing.values().forEach {
                            // The WellBeing branch works the same way, listing WellBeing.values()
                            // in declaration order.
                            WellBeingFieldOption(it) { selected ->
                                (field as MutableStateFlow<WellBeing>).value = selected
                                // close runs after the write here too, for the same reason as in
                                // the Intensity branch.
                                close()
                            }
                        }
                        else -> {
                        }
                    }
                    // The back row shares close with the confirm button; remember(close) rebuilds
                    // the click lambda only when close changes.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(36.dp)
                            .clickable(onClick = remember(close) { { close() } }),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "Wróć",
                            color = ThemeTokens.primaryColor,
                            style = AppTypography.body1,
                        )
                    }
                }

            },
        )
    }
}

/**
 * One option row for an Intensity level: a 36dp full-width tap target that shows its label,
 * followed by an inset divider. remember, keyed on both onSelected and intensity, rebuilds the
 * click lambda when either of them changes.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun IntensityFieldOption(intensity: Intensity, onSelected: (Intensity) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .clickable(onClick = remember(onSelected, intensity) { { onSelected(intensity) } }),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            intensity.label,
            color = ThemeTokens.primaryColor,
            style = AppTypography.body1
        )
    }
    // The inset divider separates options, and the last option is followed by one too, above the
    // back row.
    Divider(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp))
}


/**
 * The questionnaire screen: the top bar, then the three answer fields and a note in a scrolling
 * column, with the dialogs composed after it.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun QuestionnaireView(viewModel: QuestionnaireViewModel) {
    // There is one open flag per field, so each field opens only its own option dialog.
    val showCoughOptions = remember { MutableStateFlow(false) }
    val showWellBeingOptions = remember { MutableStateFlow(false) }
    val showBreathlessnessOptions = remember { MutableStateFlow(false) }
    Column(modifier = Modifier.background(ThemeTokens.screenBackground)) {
        // SubmitButtonBar is outside the scrolling column, so the bar stays fixed while the fields
        // scroll.
        SubmitButtonBar(viewModel)
        // weight(1f) makes the scrolling list take the height left below the bar.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
        ) {
            // Each field pairs a view model flow with the matching open flag created above;
            // swapping two flags would open another field's dialog.
            Field("Kaszel", viewModel.cough, showCoughOptions)
            // The inset dividers between fields match the ones between options in the dialogs.
            Divider(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp))
            Field("Samopoczucie", viewModel.wellBeing, showWellBeingOptions)
            Divider(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp))
            Field("Duszność", viewModel.breathlessness, showBreathlessnessOptions)
            // This last divider has no inset, so it spans the full width and sets the note apart
            // from the fields.
            Divider()
            Text(
                "Wypełnienie kwestionariusza pomoże Twojemu lekarzowi w lepszej ocenie badania.",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = ThemeTokens.errorColor,
                fontSize = 14.sp,
            )
        }
    }
    // This sits outside the column; AlertDialog draws in its own window, so it does not affect the
    // layout above.
    ExitWarningDialog(viewModel.dialogState, viewModel)
}

/**
 * Mirrors IntensityFieldOption for WellBeing: a 36dp tap target showing the label, followed by an
 * inset divider, that reports the level it was built with.
 */
@Composable
fun WellBeingFieldOption(wellBeing: WellBeing, onSelected: (WellBeing) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .clickable(onClick = remember(onSelected, wellBeing) { { onSelected(wellBeing) } }),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(wellBeing.label,
            color = ThemeTokens.primaryColor,
            style = AppTypography.body1,)
    }
    Divider(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp))
}
