/*
 * Shows a help menu as a modal dialog whose visibility is driven entirely by a
 * MutableState<Boolean> that the caller owns. HelpChoiceDialog builds one DismissAction over that
 * state and hands it both to the Dialog and to each of the three instruction actions, so picking
 * an item and dismissing the menu end in the same place. Each item is a HelpChoiceDialogItem row,
 * and the rows sit under a centred title with HelpChoiceDialogDivider lines between them. Nothing
 * here sets the state to true, so the caller must raise it to show the menu.
 */
package com.calbevo.covid19.examination

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.calbevo.theme.ThemeTokens
import com.calbevo.theme.dialogShape
import com.calbevo.theme.AppTypography.typography

/**
 * Thin separator between help items, drawn in the text color at 20% opacity.
 */
@Composable
fun HelpChoiceDialogDivider() {
    // Divider fills the available width by default, so the line spans the whole dialog Column.
    Divider(
        color = ThemeTokens.textColor.copy(alpha = 0.2f),
        thickness = 1.dp
    )
}


/**
 * Help menu shown only while openedState is true. Each item opens an instruction and is handed the
 * same dismiss action.
 */
@Composable
fun HelpChoiceDialog(
    openedState: MutableState<Boolean>,
) {
    // Read here during composition because the instruction actions need a Context, and a
    // CompositionLocal cannot be read inside a click lambda.
    val context = LocalContext.current
    // One action serves outside taps, back press and all three items, so every exit path sets
    // openedState to false.
    val dismiss = DismissAction(openedState)
    // When the state is false the Dialog leaves composition, and that is what actually closes it.
    if (openedState.value) {
        Dialog(
            onDismissRequest = dismiss,
        ) {
            Surface(shape = dialogShape) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = 16.dp,
                            bottom = 12.dp,
                        )

                )
                {
                    // The title's 8.dp bottom padding adds to the first row's own 16.dp padding,
                    // so the gap below the title (24.dp) is wider than the 16.dp each row leaves
                    // beside a divider.
                    Text(
                        text = "Pomoc",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                        color = ThemeTokens.textColor,
                        textAlign = TextAlign.Center,
                        style = typography.body1
                    )

                    HelpChoiceDialogItem(
                        text = "Łączenie z pulsoksymetrem",
                        onClick = OpenPulsoxInstructionAction(context, dismiss)
                    )
                    HelpChoiceDialogDivider()

                    HelpChoiceDialogItem(
                        text = "Parowanie z Aidlabem",
                        onClick = OpenAidmedInstructionAction(context, dismiss)
                    )

                    HelpChoiceDialogDivider()

                    HelpChoiceDialogItem(
                        text = "Nakładanie kaniuli",
                        onClick = OpenNasalCannulaInstructionAction(context, dismiss)
                    )
                }
            }
        }
    }
}
