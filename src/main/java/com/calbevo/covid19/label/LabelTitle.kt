/*
 * Shows the label screen's title from a string resource, using the top bar text colour and the app
 * bar title style so it matches the themed top bar.
 */
package com.calbevo.covid19.label

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.calbevo.theme.ThemeTokens as AppColors
import com.calbevo.theme.AppTypography
import com.aidmed.R

@Composable
internal fun LabelTitle() {
    Text(
        text = stringResource(id = R.string.label),
        color = AppColors.topBarTextColor,
        style = AppTypography.appBarTitle
    )
}
