/*
 * Renders a device instruction screen whose top-bar title and list of steps both depend on the
 * instruction type that the InstructionWrapper reports. InstructionContent stacks the top bar
 * above a scrolling column, then emits a fixed sequence of InstructionStep blocks for that type,
 * each followed by a 32 dp gap. InstructionStep lays out one block as optional pictures, an
 * optional title and a body text.
 */
package com.calbevo.covid19.instruction

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

@Composable
private fun TopBarContent(instruction: InstructionWrapper) {
    // The context is read during composition so the click handler below can close the screen, and
    // it must be an Activity or the cast in onClick throws.
    val context = LocalContext.current
    val backgroundColor = ThemeTokens.getDividerTint()

    TopAppBar(
        title = {
            Text(
                text = when (instruction.getInstructionType()) {
                    InstructionType.Aidmed -> "Aidmed"
                    InstructionType.Pulsox -> "Pulsoksymetr"
                    InstructionType.NasalCannula -> "Kaniula"
                },
                style = AppTypography.typography.h6.copy(color = ThemeTokens.getTopBarTextColor())
            )
        },
        navigationIcon = {
            IconButton(onClick = { (context as Activity).finish() }) {
                BackArrowIcon()
            }
        },
        actions = { },
        backgroundColor = backgroundColor
    )
    Divider(
        modifier = Modifier.height(1.dp)
    )
}

@Composable
fun InstructionContent(viewModel: InstructionWrapper) {
    // The outer column keeps the bar and divider outside the scroll area, so only the steps scroll
    // beneath them.
    Column {
        TopBarContent(viewModel)
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
        ) {
            // Each type maps to a fixed list of steps: two for Aidmed and NasalCannula and three
            // for Pulsox. A new type needs its own branch here as well as in the title.
            when (viewModel.getInstructionType()) {
                InstructionType.Aidmed -> {
                    InstructionStep(
                        "Nakładanie Aidmeda",
                        "Załóż Aidmeda na klatce piersiowej. " + "Aidmed powinien pozostawać w pozycji równoległej do ciała.",
                        image = ImageVector.vectorResource(id = R.drawable.image_instruction_aidmed_1)
                    )
                    // A 32 dp spacer follows every step, including the last one, so the final text
                    // keeps a bottom margin when the list is scrolled to the end.
                    Spacer(modifier = Modifier.height(32.dp))
                    // This step passes a content slot instead of an image, so InstructionImage is
                    // drawn where the picture would go, above the title.
                    InstructionStep(
                        "Łączenie z Aidmedem",
                        "Włącz rejestrator poprzez krótkie wciśnięcie przycisku. " + "Zielona, pulsująca dioda oznacza poprawne połączenie.",
                        content = { InstructionImage() }
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                }
                InstructionType.Pulsox -> {
                    InstructionStep(
                        "Nakładanie pulsoksymetru",
                        "Załóż pulsoksymetr na nadgarstek, a następnie gumową część umieść na palcu wskazującym.",
                        image = ImageVector.vectorResource(id = R.drawable.image_instruction_pulsox_2)
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                    InstructionStep(
                        "Łączenie z pulsoksymetrem",
                        "Włącz pulsoksymetr poprzez krótkie wciśnięcie przycisku. Przed badaniem nocnym sprawdź, czy jest w pełni naładowany.",
                        image = ImageVector.vectorResource(id = R.drawable.image_pulsox_pairing)
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                    InstructionStep(
                        "Rozpoczęcie pomiaru",
                        "Poczekaj, aż na wyświetlaczu pulsoksymetru pojawią się wartości saturacji krwi (SpO2) oraz tętna (BPM).",
                        image = ImageVector.vectorResource(id = R.drawable.image_instruction_pulsox_3)
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                }
                InstructionType.NasalCannula -> {
                    InstructionStep(
                        "Nakładanie kaniuli",
                        "Umieść wypustki donosowe kaniuli w nozdrzach. " + "Następnie przewody załóż za uszy tak, aby rozwidlenie przewodów znajdowało się pod brodą, a całość była napięta.",
                        image = ImageVector.vectorResource(id = R.drawable.image_instruction_kaniula_1)
                    )
                    Spacer(modifier = Modifier.height(32.dp))

                    InstructionStep(
                        "Łączenie z Aidmedem",
                        "Wciśnij złącze filtra w odpowiednie miejsce, w górnej części Aidmeda. " + "Teraz możesz sparować Aidmeda z aplikacją.",
                        image = ImageVector.vectorResource(id = R.drawable.image_instruction_kaniula_2)
                    )

                    Spacer(modifier = Modifier.height(32.dp))
                }
            }
        }
    }
}

/**
 * Stacks one step from top to bottom: vector image, bitmap, custom content, title, a 16 dp gap and
 * then the body text. Any mix of the three visuals may be passed, and every non-null one is drawn
 * in that order.
 */
@Composable
fun InstructionStep(
    title: String?,
    text: String,
    image: ImageVector? = null,
    bitmap: ImageBitmap? = null,
    content: @Composable (() -> Unit)? = null
) = Column(
    modifier = Modifier.fillMaxWidth()
) {
    // Both picture kinds fill the width with 32 dp padding on every side, which insets them
    // further than the 16 dp text.
    image?.let {
        Image(
            imageVector = image,
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 32.dp)
        )
    }
    bitmap?.let {
        Image(
            bitmap = bitmap,
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 32.dp)
        )
    }
    content?.invoke()
    // A null title drops only the heading. The 16 dp spacer below is still emitted, so the body
    // keeps the same gap under the picture.
    title?.let {
        // The explicit black colour and 24 sp size override the matching fields of the h6 style,
        // which supplies the remaining attributes.
        Text(
            modifier = Modifier.padding(horizontal = 16.dp),
            text = title,
            color = Color.Black,
            fontSize = 24.sp,
            style = AppTypography.typography.h6
        )
    }
    Spacer(modifier = Modifier.height(16.dp))
    // The body text is required and always drawn, indented 16 dp to line up with the title.
    Text(
        modifier = Modifier.padding(horizontal = 16.dp),
        text = text,
        color = ThemeTokens.getCaptionColor(),
        fontSize = 20.sp
    )
}
