/*
 * Builds the Compose cards of the examination screen: AidmedComponent, NasalCannulaComponent and
 * PulsoxComponent each collect ExaminationViewModel.state as Compose state, so any new state value
 * recomposes them. AidmedComponent picks VitalsPanel or AidmedStatusPanel from the sensor
 * placement. Several helpers, such as VitalsPanel and AidmedStatusPanel, collect the same state
 * again instead of taking it as a parameter, so they stay in step with the card that holds them.
 * The hint and status panels end with DeviceHelpButton, which passes the current context to
 * openDeviceHelp.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calbevo.CalbevoApplication
import com.calbevo.covid19.examination.BatteryLevel
import com.calbevo.covid19.examination.CannulaState
import com.calbevo.covid19.examination.ExaminationFullState
import com.calbevo.covid19.examination.ExaminationViewModel
import com.calbevo.covid19.examination.SensorPlacement
import com.calbevo.covid19.examination.connection.ConnectionStateHolder
import com.calbevo.dashboard.PairingController
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ColorPalette
import com.calbevo.theme.LabelColorDark
import com.calbevo.theme.isDarkThemeEnabled
import com.calbevo.ui.StringFormattingUtils.temperatureStringFromValue
import com.aidmed.R

@Composable
fun AidmedComponent(viewModel: ExaminationViewModel, calbevoPairingService: PairingController) {
    // collectAsState subscribes for as long as this composable is in the composition, and
    // state.value is read below, so every emission of the view model recomposes the header and the
    // choice of panel.
    val state = viewModel.state.collectAsState()
    val context = LocalContext.current

    // The whole fixed-height card is clickable, so a tap anywhere on it, including over the
    // vitals, calls startPairing with the current context.
    Card(
        ColorPalette.cardModifier(Modifier)
            .height(220.dp)
            .clickable { calbevoPairingService.startPairing(context) },
        RoundedCornerShape(8.dp)
    ) {
        Column(
            Modifier
                .background(ColorPalette.background())
                .padding(vertical = 12.dp)
        ) {
            // The header is drawn for every placement, so the battery icon stays visible whether
            // the vitals or a status message are shown.
            AidmedHeader(state.value)
            // This check must stay in front of AidmedStatusPanel, because that panel throws for
            // PlacedProperly.
            if (state.value.placement == SensorPlacement.PlacedProperly)
                // VitalsPanel receives the view model rather than state.value and reads the state
                // itself.
                VitalsPanel(viewModel)
            else
                AidmedStatusPanel(viewModel, calbevoPairingService)
        }
    }
}

@Composable
fun DeviceHelpButton(onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth()) {
        // The weighted spacer takes all free width, which pushes the help button to the end of the
        // row.
        Spacer(Modifier.weight(1f))
        Box(Modifier.clickable(onClick = onClick)) {
            // size(34.dp) followed by padding(5.dp) draws a 24 dp circle, while the clickable Box
            // around it covers the full 34 dp, so the touch area is larger than the visible
            // button.
            Card(
                Modifier.size(34.dp).padding(5.dp),
                CircleShape,
                backgroundColor = Color(0xFF606DE1)
            ) {
                Text("?", color = Color.White)
            }
        }
    }
}

@Composable
fun NasalCannulaComponent(viewModel: ExaminationViewModel) {
    val state = viewModel.state.collectAsState()

    Card(
        ColorPalette.cardModifier(Modifier)
            .height(160.dp),
        RoundedCornerShape(8.dp)
    ) {
        // The State holder itself is passed instead of state.value, so NasalCannulaPanel reads the
        // value and decides what recomposes.
        NasalCannulaPanel(state)
    }
}

@Composable
fun PulsoxComponent(
    viewModel: ExaminationViewModel,
    pulsoxPairingService: ConnectionStateHolder
) {
    val state = viewModel.state.collectAsState()

    Card(
        ColorPalette.cardModifier(Modifier).animateContentSize(),
        RoundedCornerShape(8.dp)
    ) {
        Column(
            Modifier
                .background(ColorPalette.background())
                .padding(vertical = 12.dp)
        ) {
            PulsoxTitleRow()
            // The pairing service is handed on only to PulsoxStagePanel; this card does nothing
            // with it itself.
            PulsoxStagePanel(state.value, viewModel, pulsoxPairingService)
        }
    }
}

@Composable
fun AirflowRow() {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_wind_solid),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            colorFilter = ColorFilter.tint(ColorPalette.secondary())
        )
        Spacer(Modifier.width(16.dp))
        Text(
            text = "PRZEPŁYW POWIETRZA",
            color = ColorPalette.secondary(),
            style = AppTypography.typography().title
        )
    }
}

@Composable
fun AidmedHeader(state: ExaminationFullState) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_calbevo_device_logo),
            contentDescription = null,
            modifier = Modifier.height(24.dp),
            colorFilter = ColorFilter.tint(ColorPalette.secondary())
        )
        Spacer(Modifier.width(16.dp))
        Text(
            text = "AIDMED",
            color = ColorPalette.secondary(),
            style = AppTypography.typography().title
        )
        Spacer(Modifier.weight(1f))
        // The icon is left out entirely for BatteryLevel.Unknown, so the title row then ends with
        // the weighted spacer.
        if (state.batteryLevel != BatteryLevel.Unknown) {
            Image(
                imageVector = ImageVector.vectorResource(
                    id = when (state.batteryLevel.ordinal) {
                        1 -> R.drawable.ic_battery_empty_solid
                        2 -> R.drawable.ic_battery_half_solid
                        3 -> R.drawable.ic_battery_three_quarters_solid
                        else -> R.drawable.ic_battery_full_solid
                    }
                ),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(ColorPalette.secondary())
            )
        }
    }
}

@Composable
fun PulsoxTitleRow() {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_dewpoint_regular),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            colorFilter = ColorFilter.tint(ColorPalette.secondary())
        )
        Spacer(Modifier.width(16.dp))
        Text(
            text = "PULSOKSYMETR",
            color = ColorPalette.secondary(),
            style = AppTypography.typography().title
        )
    }
}

@Composable
fun VitalsPanel(viewModel: ExaminationViewModel) {
    val context = LocalContext.current
    val state = viewModel.state.collectAsState()
    // The readings are read from one state value, so all three numbers and the waveform in a
    // single frame come from the same emission.
    val heartRate = state.value.heartRate
    val temperature = state.value.temperature
    val respirationRate = state.value.respirationRate
    val waveform = state.value.waveform

    // Values keep a fixed size regardless of the system font scale
    val fontScale = context.resources.configuration.fontScale
    // Dividing by the system font scale cancels the scaling applied to sp: with fontScale 1.3 the
    // value becomes 20 sp, which scales back to 26 sp on screen, and with fontScale 1.0 it stays
    // at 26 sp.
    val valueFontSize = 26.sp / fontScale
    val labelFontSize = 14.sp / fontScale
    // Only the labels change with the theme; the values always use ColorPalette.primary().
    val labelColor = if (isDarkThemeEnabled()) LabelColorDark else Color(0x8810042C)

    Column(Modifier.fillMaxSize()) {
        // With weights 1.2 and 1 in this column, the waveform takes 1.2/2.2 of the card height and
        // the row of readings takes the remaining 1/2.2.
        Column(
            Modifier.padding(vertical = 12.dp).weight(1.2f, true).fillMaxWidth(),
            Arrangement.Center,
            Alignment.CenterHorizontally
        ) {
            WaveformChart(waveform)
        }
        Row(
            Modifier.weight(1f).padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The three reading columns share the row width in the ratio 1 : 1.3 : 1.3 after the
            // two 16 dp spacers are taken out, which gives the temperature and heart rate more
            // room than the respiration rate.
            Column(
                Modifier.weight(1f).fillMaxHeight(),
                Arrangement.Center,
                Alignment.Start
            ) {
                Text(
                    respirationRate.toString(),
                    color = ColorPalette.primary(),
                    fontSize = valueFontSize,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "oddechów na minutę",
                    color = labelColor,
                    fontSize = labelFontSize,
                    style = AppTypography.typography().label
                )
            }
            Spacer(Modifier.width(16.dp))
            Column(
                Modifier.weight(1.3f).fillMaxHeight(),
                Arrangement.Center,
                Alignment.Start
            ) {
                Text(
                    temperatureStringFromValue(
                        (context.applicationContext as CalbevoApplication).isTemperatureFahrenheit,
                        temperature
                    ),
                    color = ColorPalette.primary(),
                    fontSize = valueFontSize,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "temperatura skóry",
                    color = labelColor,
                    fontSize = labelFontSize,
                    style = AppTypography.typography().label
                )
            }
            Spacer(Modifier.width(16.dp))
            Column(
                Modifier.weight(1.3f).fillMaxHeight(),
                Arrangement.Center,
                Alignment.Start
            ) {
                Text(
                    heartRate.toString(),
                    color = ColorPalette.primary(),
                    fontSize = valueFontSize,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "uderzeń serca na minutę",
                    color = labelColor,
                    fontSize = labelFontSize,
                    style = AppTypography.typography().label
                )
            }
        }
    }
}

@Composable
fun PulsoxDisconnectedPanel(viewModel: ExaminationViewModel) {
    val context = LocalContext.current

    Column(
        Modifier.fillMaxSize(),
        Arrangement.Center,
        Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(24.dp))
        Text(
            text = "Utracono połączenie z pulsoksymetrem.\nPróba ponownego połączenia...",
            color = ColorPalette.secondary(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(12.dp))
        // The button only calls reconnectPulsox. The message above stays as it is until the view
        // model emits a state in which the caller stops showing this panel.
        Button(onClick = { viewModel.reconnectPulsox() }, shape = RoundedCornerShape(50)) {
            Text(text = "Połącz ponownie")
        }
        Spacer(Modifier.height(8.dp))
        DeviceHelpButton(onClick = { openDeviceHelp(context) })
    }
}

@Composable
fun PulsoxPlacementHint() {
    val context = LocalContext.current

    Column(
        Modifier.fillMaxSize(),
        Arrangement.Center,
        Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(24.dp))
        Text(
            text = "Nałóż na palec pulsoksymetr",
            color = ColorPalette.secondary(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))
        DeviceHelpButton(onClick = { openDeviceHelp(context) })
    }
}

@Composable
fun CannulaHint(cannulaState: CannulaState) {
    val context = LocalContext.current

    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp),
        Arrangement.Center,
        Alignment.CenterHorizontally
    ) {
        // Two weighted spacers of equal weight split the free height, which centres the message
        // between the top and the help button; the fixed 16 dp spacer shifts it slightly downward.
        Spacer(Modifier.weight(1f))
        Spacer(Modifier.height(16.dp))
        Text(
            text = when (cannulaState.ordinal) {
                0 -> {
                    "Połącz się z Aidmedem i nałóż kaniulę donosową."
                }
                2 -> {
                    "Nałóż kaniulę donosową"
                }
                else -> {
                    ""
                }
            },
            color = ColorPalette.secondary(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.weight(1f))
        DeviceHelpButton(onClick = { openDeviceHelp(context) })
    }
}

@Composable
fun AidmedStatusPanel(
    viewModel: ExaminationViewModel,
    calbevoPairingService: PairingController
) {
    val context = LocalContext.current
    // The panel collects the state itself, so its message follows the placement even though the
    // caller only passes the view model.
    val state = viewModel.state.collectAsState()
    // One shared modifier gives every message the same 16 dp inset inside the 12 dp column
    // padding.
    val textModifier = Modifier.padding(horizontal = 16.dp)

    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp),
        Arrangement.Center,
        Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.weight(1f))
        Spacer(Modifier.height(16.dp))
        when (state.value.placement) {
            // While reconnecting, the panel shows a message and no button, unlike Disconnected,
            // which offers a manual reconnect.
            SensorPlacement.Reconnecting -> {
                Text(
                    text = "Skanowanie...\n\nNałóż na klatkę piersiową Aidmeda i włącz go.",
                    modifier = textModifier,
                    color = ColorPalette.secondary(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(12.dp))
            }
            SensorPlacement.Disconnected -> {
                Text(
                    text = "Utracono połączenie z Aidmedem.\nPróba ponownego połączenia...",
                    modifier = textModifier,
                    color = ColorPalette.secondary(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(12.dp))
                // The button only calls reconnectAidmed; the message changes when the view model
                // emits a new placement.
                Button(onClick = { viewModel.reconnectAidmed() }, shape = RoundedCornerShape(50)) {
                    Text(text = "Połącz ponownie")
                }
            }
            SensorPlacement.PlacedProperly -> {
                // This throw is reached only if the caller's check is bypassed; it ends the
                // composition with a RuntimeException instead of drawing any panel.
                throw RuntimeException("Invalid state")
            }
            SensorPlacement.UpsideDown -> {
                Text(
                    text = "Aidmed jest założony do góry nogami",
                    modifier = textModifier,
                    color = ColorPalette.secondary(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }
            SensorPlacement.Detached -> {
                Text(
                    text = "Nałóż Aidmeda aby rozpocząć",
                    modifier = textModifier,
                    color = ColorPalette.secondary(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(12.dp))
            }
            // No spacer follows here, unlike Reconnecting and Detached, so this message sits
            // slightly lower, next to the help button.
            SensorPlacement.Unknown -> {
                Text(
                    text = "Nałóż Aidmeda i odczekaj spokojnie 10 sekund",
                    modifier = textModifier,
                    color = ColorPalette.secondary(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }
        }
        // This spacer matches the weighted spacer above the message, which keeps the text centred
        // and the help button at the bottom for every placement.
        Spacer(Modifier.weight(1f))
        DeviceHelpButton(onClick = { openDeviceHelp(context) })
    }
}

@Composable
fun PulsoxPlacementPrompt(
    viewModel: ExaminationViewModel,
    pulsoxPairingService: ConnectionStateHolder
) {
    val state = viewModel.state.collectAsState()
    val context = LocalContext.current

    // The prompt is a fixed text followed by the help button; apart from the context needed to
    // open help, nothing drawn here depends on the state.
    Column(
        Modifier.fillMaxSize(),
        Arrangement.Center,
        Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(24.dp))
        Text(
            text = "Włącz i nałóż na palec pulsoksymetr",
            color = ColorPalette.secondary(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))
        DeviceHelpButton(onClick = { openDeviceHelp(context) })
    }
}

@Composable
fun ColumnScope.SignalPanel(state: ExaminationFullState) {
    // Weighted inside the enclosing column of the nasal cannula card
    Column(
        Modifier.padding(vertical = 12.dp).weight(1.2f, true).fillMaxWidth(),
        Arrangement.Center,
        Alignment.CenterHorizontally
    ) {
        WaveformChart(state.nasalRespirationPoints)
    }
}

@Composable
fun SpO2Row(state: ExaminationFullState) {
    val spo2 = state.spo2

    // Bottom alignment sets the large number and the small label on a shared bottom edge; the
    // label's own 6 dp bottom padding lifts it to sit near the number's baseline.
    Row(
        Modifier.padding(top = 12.dp, bottom = 6.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // The reading is printed with plain toString, without rounding or a placeholder, so the
        // text shown is exactly what the state holds.
        Text(
            spo2.toString(),
            color = ColorPalette.primary(),
            style = AppTypography.typography().display
        )
        Text(
            "% SpO2",
            Modifier.padding(start = 4.dp, bottom = 6.dp),
            color = ColorPalette.secondary(),
            style = AppTypography.typography().label
        )
    }
}
