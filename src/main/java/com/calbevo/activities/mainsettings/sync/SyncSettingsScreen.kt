/*
 * Renders a scrollable sync settings page from a view model. Each switch and info row reads a
 * view-model flow collected as Compose State, so the row redraws when that flow emits. Tapping a
 * switch only invokes the action object built around the view model. The switch position comes
 * from state, not from the tap, so it moves only once the view model's state changes. Two shared
 * row composables give the card styling. The info rows round only their top or bottom corners, so
 * they stack as one group.
 */
package com.calbevo.activities.mainsettings.sync

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ColorPalette
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

@Composable
fun InfoButton(title: String, value: State<String>, shape: Shape, onClick: () -> Unit) {
	Card(modifier = Modifier
		.fillMaxWidth()
		.shadow(1.dp, shape)
		.background(Color.White, shape)
		.clickable(onClick = onClick), shape = shape) {
		Box(modifier = Modifier
			.background(Color.White)
			.padding(16.dp)) {
			Row(verticalAlignment = Alignment.CenterVertically) {
				Text(text = title, modifier = Modifier.weight(1f), color = Color.Black, textAlign = TextAlign.Start, style = AppTypography.typography.body1)
				Text(value.value, modifier = Modifier.weight(1f), color = ColorPalette.tealColor, fontWeight = FontWeight.Bold, textAlign = TextAlign.End, style = AppTypography.typography.body1)
			}
		}
	}
}

@Composable
fun SwitchRow(text: String, checkedState: State<Boolean>, onClick: () -> Unit) {
	val shape = RoundedCornerShape(8.dp)
	Card(
		modifier = Modifier
			.fillMaxWidth()
			.shadow(1.dp, shape)
			.background(Color.White, shape)
			.clickable(onClick = onClick),
		shape = shape
	) {
		Box(modifier = Modifier
			.background(Color.White)
			.padding(16.dp, 8.dp)) {
			Row(verticalAlignment = Alignment.CenterVertically) {
				Text(text = text, modifier = Modifier.weight(1f), color = Color.Black, style = AppTypography.typography.body1)
				// The new boolean from onCheckedChange is ignored and onClick is called instead,
				// so tapping the switch and tapping the card behave the same. The shown position
				// follows checkedState only.
				Switch(checked = checkedState.value, onCheckedChange = { onClick() }, modifier = Modifier.height(36.dp), colors = ThemeTokens.switchColors)
			}
		}
	}
}

@Composable
fun SyncSettingsFragmentView(viewModel: SyncSettingsViewModel) {
	val context = LocalContext.current

	// collectAsState keeps collecting while this composable stays in composition. The States are
	// handed down without reading .value here, so the reads happen inside the rows.
	val syncDataState = viewModel.syncDataState.collectAsState()
	val wifiOnlyState = viewModel.wifiOnlyState.collectAsState()
	val keepLocalState = viewModel.keepLocalState.collectAsState()
	val unsyncedSizeText = viewModel.unsyncedSizeText.collectAsState()
	val lastSyncText = viewModel.lastSyncText.collectAsState()

	// The outer column fills the screen, so its background covers the whole screen even when the
	// content is short.
	Column(modifier = Modifier
		.fillMaxSize()
		.background(Color(0xFFF2F2F7)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
		// Only the inner column scrolls; its padding is 16dp horizontally and 40dp vertically.
		Column(modifier = Modifier
			.verticalScroll(rememberScrollState())
			.padding(16.dp, 40.dp)) {
			SwitchRow(context.getString(R.string.synchronize_data), syncDataState, ToggleSyncDataAction(viewModel))
			Spacer(modifier = Modifier.height(32.dp))
			SwitchRow(context.getString(R.string.synchronize_data_only_with_wifi), wifiOnlyState, ToggleWifiOnlyAction(viewModel))
			Spacer(modifier = Modifier.height(32.dp))
			SwitchRow(context.getString(R.string.keep_local_data), keepLocalState, ToggleKeepLocalAction(viewModel))
			Spacer(modifier = Modifier.height(8.dp))
			// The 16dp horizontal padding lines this summary up with the text inside the cards
			// above, which also sits 16dp in.
			Text(text = context.getString(R.string.keep_local_data_summary), modifier = Modifier.padding(horizontal = 16.dp), color = ColorPalette.tealColor, fontSize = 14.sp)
			Spacer(modifier = Modifier.height(24.dp))
			// This card rounds only its top corners by 8dp, and the last-sync card rounds only its
			// bottom ones. With the 1dp spacer between them, the pair reads as one rounded block
			// split by a thin line.
			InfoButton(context.getString(R.string.unsynchronized_size_data), unsyncedSizeText, RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)) { }
			Spacer(modifier = Modifier.height(1.dp))
			InfoButton(context.getString(R.string.last_synchronization), lastSyncText, RoundedCornerShape(bottomEnd = 8.dp, bottomStart = 8.dp)) {}
		}
	}
}
