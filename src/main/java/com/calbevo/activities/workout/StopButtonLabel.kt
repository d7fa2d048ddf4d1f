/*
 * Shows the localized stop string; the RowScope parameter matches a TextButton's content block,
 * where it is called as StopButtonLabel(this).
 */
package com.calbevo.activities.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.aidmed.R

internal object StopButtonLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = stringResource(R.string.stop)
        )
    }
}
