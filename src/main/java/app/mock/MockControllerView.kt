/*
 * Shows a debug panel only when ECG mock mode is on, with a red-bordered warning and one column
 * per mock source (Pulsox, Aidmed, Pressure). Each column reads a boolean flow from
 * MockSettingsFlows as Compose state and has a button that calls the matching toggle. The button
 * label recomposes whenever that flow emits.
 */
package app.mock

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

import com.calbevo.theme.AppTypography

/**
 * The default argument is evaluated on every call that omits it, so callers passing nothing get a
 * new MockSettingsFlows on each recomposition.
 */
@Composable
fun MockControllerView(settings: MockSettingsFlows = MockSettingsFlows()) {
    // Nothing is shown unless mock mode is on
    if (!DeviceMode.isEcgMocked()) {
        // Returning before the collectAsState calls means no flow is collected while mocking is
        // off.
        return
    }

    // A new emission updates this delegated value, which recomposes the Pulsox button label.
    val isPulsoxEnabled by settings.getPulsoxFlow().collectAsState()
    val isAidmedEnabled by settings.getAidmedFlow().collectAsState()
    val isPressureEnabled by settings.getPressureFlow().collectAsState()

    Column(modifier = Modifier.border(2.dp, Color.Red, RectangleShape)) {
        Text(
            text = "Avoid to use mock and real device same time!",
            modifier = Modifier.padding(8.dp),
            color = Color.Red,
            style = AppTypography.typography.body1
        )
        Row(modifier = Modifier.padding(vertical = 8.dp)) {
            // Each of the three columns has weight 1f, so they split the row width equally, one
            // third each.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Pulsox", color = Color.Black, style = AppTypography.typography.h6)
                Spacer(Modifier.height(8.dp))
                Button(onClick = { settings.togglePulsox() }) {
                    // The label names the action a click performs: when the value is true it reads
                    // "Disable", and when false it reads "Enable".
                    Text(text = if (isPulsoxEnabled) "Disable" else "Enable", style = AppTypography.typography.h6)
                }
            }
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Aidmed", color = Color.Black, style = AppTypography.typography.h6)
                Spacer(Modifier.height(8.dp))
                Button(onClick = { settings.toggleAidmed() }) {
                    Text(text = if (isAidmedEnabled) "Disable" else "Enable", style = AppTypography.typography.h6)
                }
            }
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Pressure", color = Color.Black, style = AppTypography.typography.h6)
                Spacer(Modifier.height(8.dp))
                Button(onClick = { settings.togglePressure() }) {
                    Text(text = if (isPressureEnabled) "Disable" else "Enable", style = AppTypography.typography.h6)
                }
            }
        }
    }
}
