/*
 * Draws the header for the Bluetooth permission screen: a tinted close icon above flavor-specific
 * permission content. The same onBackClick drives both the icon and the content, so closing
 * behaves the same from either place.
 */
package com.calbevo.covid19.main

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.calbevo.CalbevoApplication
import com.calbevo.dashboard.DashboardState
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

@Composable
fun ExaminationHeader(
    onBackClick: () -> Unit,
    dashboardState: DashboardState,
    activity: Activity
) {
    Column(Modifier.padding(24.dp)) {

        Row(Modifier.padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The whole Box is the tap target, so tapping anywhere on the padded 36 dp icon calls
            // onBackClick.
            Box(Modifier.clickable { onBackClick() }) {
                Image(
                    painter = painterResource(id = R.drawable.ic_close_paring),
                    contentDescription = null,
                    modifier = Modifier
                        .size(36.dp)
                        .padding(8.dp),
                    colorFilter = ColorFilter.tint(ThemeTokens.getHighlightColor(), blendMode = BlendMode.SrcIn)
                )
            }
        }

        Column(Modifier.padding(8.dp)) {
            // Flavor 1 gets the Calbevo permission content; every other flavor value falls back to
            // the Aidmed variant.
            if (CalbevoApplication.appFlavor == 1) {
                // Both variants receive the same state, back callback and activity, so they can be
                // swapped without changing the caller.
                BtPermissionsDialogContentCalbevo(dashboardState, onBackClick, activity)
            } else {
                BtPermissionsDialogContentAidmed(dashboardState, onBackClick, activity)
            }
        }

    }
}
