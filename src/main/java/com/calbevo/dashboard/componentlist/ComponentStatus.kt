/*
 * Draws the card frame every dashboard component shares. BaseComponent reads the loading and state
 * LiveData of a BaseComponentViewModel and folds them into one LoadState for ComponentHeader. It
 * then picks the body from no-data, connection error with retry, or the caller's current or
 * historic content. ApplyDarkTheme rewrites only the night bits of a copied Configuration, so a
 * card can render in the theme opposite the app's. NoDataContent and ConnectionError use the same
 * fixed height, so the card keeps its size as states change.
 */
package com.calbevo.dashboard.componentlist

import android.content.res.Configuration

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.calbevo.theme.AppTypography
import com.calbevo.theme.ColorPalette
import com.calbevo.theme.ThemeTokens
import com.calbevo.theme.isDarkThemeEnabled
import com.aidmed.R

import java.util.Locale

/**
 * Retry defaults to viewModel.refresh(), and contentPadding insets only the state-dependent body,
 * not the header. With loading true and state ConnectionError, the header shows a spinner over an
 * empty 130 dp box. Once loading turns false, the header shows the warning icon and the body shows
 * the retry button.
 */
@Composable
fun BaseComponent(
    viewModel: BaseComponentViewModel,
    displayMode: DisplayMode = DisplayMode.Default,
    currentContent: @Composable () -> Unit = {},
    historicContent: @Composable () -> Unit = {},
    onPress: (() -> Unit)? = null,
    onRetry: () -> Unit = { viewModel.refresh() },
    contentPadding: Dp = 20.dp
) {
    // Before the LiveData first emits, the value is null and counts as loading, so the header
    // shows a spinner rather than an empty state.
    val isLoading = viewModel.getLoading().observeAsState().value ?: true
    // A null state before the first emission counts as Unknown, which selects the no-data box.
    // While loading is also still null, and so true, that box stays blank.
    val componentState = viewModel.getState().observeAsState().value ?: ComponentState.Unknown

    val componentType = viewModel.componentType

    // Loading wins over ConnectionError, so the retry view only appears once loading has finished.
    val loadState = when {
        isLoading -> LoadState.Loading
        componentState == ComponentState.ConnectionError -> LoadState.Error
        else -> LoadState.Ok
    }

    // Default follows the app theme; every other display mode renders with the opposite theme.
    val isDark = if (displayMode == DisplayMode.Default) {
        isDarkThemeEnabled()
    } else {
        !isDarkThemeEnabled()
    }

    // Only clickable when a press handler was given
    val modifier = Modifier.composed {
        // With onPress null the card gets a plain Modifier, so it takes no taps and shows no
        // ripple.
        if (onPress != null) Modifier.clickable(onClick = onPress) else Modifier
    }

    // The padding lies outside the card shape: each card has 16 dp on each side and 8 dp above and
    // below, so neighbouring cards end up 16 dp apart.
    Card(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(20.dp)
    ) {
        // The Card itself is created with the surrounding configuration; only the column and
        // everything inside it see the overridden night mode.
        ApplyDarkTheme(isDark) {
            Column(Modifier.background(if (isDark) ColorPalette.tealColor else Color.White).padding(vertical = 16.dp)) {
                // Header: icon and upper-cased title.
                ComponentHeader(
                    ImageVector.vectorResource(componentType.iconId),
                    stringResource(componentType.titleId),
                    loadState,
                    displayMode
                )
                Spacer(Modifier.height(10.dp))

                // Box whose content is chosen by the component state.
                Box(Modifier.fillMaxWidth().padding(horizontal = contentPadding)) {
                    // Unknown and NoData share one view: while loading it is an empty 130 dp box,
                    // and afterwards it shows the no-data text.
                    when (componentState) {
                        ComponentState.Unknown, ComponentState.NoData -> NoDataContent(isLoading)
                        // While loading, the retry slot is replaced by the empty no-data view.
                        ComponentState.ConnectionError -> if (isLoading) NoDataContent(isLoading) else ConnectionError(onRetry = onRetry)
                        // Current and Historic bodies are drawn even while loading, so only the
                        // header spinner shows the loading state in those cases.
                        ComponentState.Current -> currentContent()
                        ComponentState.Historic -> historicContent()
                    }
                }
            }
        }
    }
}

/**
 * Puts one 20 dp leading slot before the upper-cased title: a caption-tinted icon for Ok, a
 * spinner for Loading, and a brand-tinted warning triangle for Error.
 */
@Composable
internal fun ComponentHeader(
    icon: ImageVector,
    title: String,
    state: LoadState,
    style: DisplayMode,
    compact: Boolean = false
) {
    val progressColor = if (isDarkThemeEnabled()) {
        ThemeTokens.secondaryColor
    } else {
        ThemeTokens.secondaryColor
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        when (state) {
            LoadState.Ok -> {
                Image(
                    imageVector = icon,
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(ThemeTokens.captionColor, BlendMode.SrcIn),
                    modifier = Modifier.size(20.dp)
                )
            }

            // The spinner has the same 20 dp size as the icons, so the title does not move when
            // the load state changes.
            LoadState.Loading -> CircularProgressIndicator(
                modifier = Modifier
                    .size(20.dp),
                color = progressColor,
                strokeWidth = 2.dp
            )

            // The Error branch ignores the passed icon and always draws the warning triangle.
            LoadState.Error -> {
                Image(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_exclamation_triangle_solid),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    colorFilter = ColorFilter.tint(ThemeTokens.brandColor, BlendMode.SrcIn)
                )
            }
        }

        Spacer(modifier = Modifier.width(8.dp))

        // Uppercasing uses the device locale, so the same title can render differently across
        // locales.
        Text(
            text = title.uppercase(Locale.getDefault()),
            style = AppTypography.subtitle,
            color = ThemeTokens.captionColor
        )

        // The trailing weighted spacer takes the remaining width, keeping the icon and title at
        // the start.
        Spacer(modifier = Modifier.weight(1f))
    }

}

@Composable
internal fun ConnectionError(onRetry: () -> Unit) {
    // The fixed 130dp height matches NoDataContent, so switching between these states keeps the
    // card the same size.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
        modifier = Modifier
            .fillMaxWidth()
            .height(130.dp)
    ) {
        // The retry button runs the onRetry passed in by BaseComponent, which defaults to the view
        // model's refresh.
        Text(
            stringResource(id = R.string.connection_error),
            style = AppTypography.body,
            color = ThemeTokens.brandColor
        )
        Spacer(modifier = Modifier.height(16.dp))
        // RoundedCornerShape(50) is a percentage, so each corner radius is half the button height
        // and both ends are fully round.
        Button(
            onClick = onRetry,
            shape = RoundedCornerShape(50),
            content = {
                Text(stringResource(id = R.string.button_connect))
            }
        )
    }
}

/**
 * A new Configuration is built on every recomposition. Both branches override the inherited night
 * mode, so content never sees the outer night bits.
 */
@Composable
fun ApplyDarkTheme(isDark: Boolean, content: @Composable () -> Unit) {
    // Works on a copy so the configuration provided further up the tree is not mutated.
    val configuration = Configuration(LocalConfiguration.current).apply {
        if (isDark) {
            // Clears only the night bits before setting them, so the other uiMode bits survive;
            // for example 0x11 becomes 0x21.
            uiMode = Configuration.UI_MODE_NIGHT_YES or (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv())
        } else {
            // The light branch mirrors the dark one: 0x21 becomes 0x11, because clearing the night
            // mask leaves 0x01 and NIGHT_NO adds 0x10.
            uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or Configuration.UI_MODE_NIGHT_NO
        }
    }

    // Only descendants that read LocalConfiguration see the overridden night mode.
    CompositionLocalProvider(
        LocalConfiguration provides configuration
    ) {
        content()
    }
}

/**
 * shouldShow receives BaseComponent's loading flag: true leaves the box blank, and false shows the
 * centred no-data text.
 */
@Composable
internal fun NoDataContent(shouldShow: Boolean) {
    // The box keeps its 130dp height even when no text is drawn.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(130.dp)
    ) {
        if (!shouldShow) {
            Text(
                stringResource(id = R.string.no_data),
                modifier = Modifier.align(Alignment.Center),
                style = MaterialTheme.typography.body1,
                color = ThemeTokens.brandColor,
                textAlign = TextAlign.Center
            )
        }
    }
}
