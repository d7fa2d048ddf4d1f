/*
 * Chooses what the examination cards show from each device's wear state. PulsoxStagePanel maps
 * every DeviceWearState of the oximeter to exactly one composable. NasalCannulaPanel reads the
 * cannula state through a State wrapper, so it recomposes when that value changes; it always shows
 * the airflow title, then either the live signal or the hint for the current state. WaveformChart
 * is LineChart with its colour fixed to the cards' primary token.
 */
package com.calbevo.covid19.examination.animation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calbevo.chart.LineChartState
import com.calbevo.covid19.examination.ExaminationFullState
import com.calbevo.covid19.examination.ExaminationViewModel
import com.calbevo.covid19.examination.DeviceWearState
import com.calbevo.covid19.examination.connection.ConnectionStateHolder
import com.calbevo.theme.ColorPalette

/**
 * The pulse-oximeter card's panel for the oximeter's state: the placement prompt while it is not
 * connected, the reconnect panel while it reconnects, the placement hint while it is off the
 * finger, the SpO2 reading while it is worn.
 */
@Composable
internal fun PulsoxStagePanel(
    state: ExaminationFullState,
    viewModel: ExaminationViewModel,
    connectionHolder: ConnectionStateHolder
) {
    // Only NotConnected receives the connection holder, and only NotConnected and Reconnecting
    // receive the view model; WearOff takes nothing and WearOn takes only the state.
    when (state.pulsoxState) {
        DeviceWearState.NotConnected -> PulsoxPlacementPrompt(viewModel, connectionHolder)
        DeviceWearState.Reconnecting -> PulsoxDisconnectedPanel(viewModel)
        DeviceWearState.WearOff -> PulsoxPlacementHint()
        DeviceWearState.WearOn -> SpO2Row(state)
    }
}

/**
 * The nasal-cannula card: the airflow title, then the airflow waveform while the cannula is worn,
 * otherwise its hint.
 */
@Composable
internal fun NasalCannulaPanel(state: State<ExaminationFullState>) {
    Column(
        Modifier
            .background(ColorPalette.background())
            .padding(vertical = 12.dp)
    ) {
        AirflowRow()
        if (state.value.nasalCannulaState == DeviceWearState.WearOn) {
            SignalPanel(state.value)
        } else {
            CannulaHint(state.value.nasalCannulaState)
        }
    }
}

/** The scrolling waveform of the examination cards: the app's LineChart, in the cards' text colour. */
@Composable
fun WaveformChart(chartState: LineChartState) = LineChart(chartState, color = ColorPalette.primary())
