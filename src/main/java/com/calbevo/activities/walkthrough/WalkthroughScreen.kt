/*
 * Draws one walkthrough page at a time and passes the user's taps back to the caller. The current
 * Page comes from the view model's pageFlow. Its ordinal picks the image, title and subtitle, and
 * its value picks the bottom controls. Taps on the main button and on "maybe later" go through
 * onEnable and onMaybeLater, which decide whether to move on; moving on calls advancePage, and
 * onExit runs when that returns false. On Account the login and register buttons call onLogin and
 * onRegister directly and never advance, and all spacing shrinks when the system font scale is
 * above 1.
 */
package com.calbevo.activities.walkthrough

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.calbevo.theme.ThemeTokens
import com.calbevo.theme.AppTypography
import com.aidmed.R

@androidx.compose.runtime.Composable
fun WalkthroughScreen(
    viewModel: WalkthroughPageState,
    onEnable: (Page, () -> Unit) -> Unit,
    onMaybeLater: (Page) -> Boolean,
    onExit: () -> Unit,
    onLogin: () -> Unit,
    onRegister: () -> Unit
) {
    val context = LocalContext.current
    val configuration = context.resources.configuration
    // True only when the user's font scale is above 1, e.g. 1.15 gives true and tighter spacing,
    // while exactly 1.0 gives false.
    val fontScale = configuration.fontScale > 1f
    // Used for both spacers at the bottom: 16 with enlarged fonts and 26 otherwise, converted to
    // dp where it is used.
    val bottomGap = if (fontScale) 16.0f else 26.0f

    // Reading currentPage.value below subscribes this composable to the flow, so a page change
    // made by advancePage recomposes the whole screen with the new image, texts and buttons.
    val currentPage = viewModel.pageFlow.collectAsState()
    // Leaves the walkthrough once there is no next page
    val onNext = { if (!viewModel.advancePage()) onExit() }
    // The screen does not advance on its own here: onEnable gets the shown page and a
    // continuation, and advancePage runs only if the caller invokes that continuation; otherwise
    // the page stays as it is.
    val onClick = { onEnable(currentPage.value) { onNext() } }
    // A false result from onMaybeLater keeps the current page, while true advances just as the
    // continuation would, including the exit after the last page.
    val onMaybeLaterClick = {
        if (onMaybeLater(currentPage.value)) onNext()
    }
    // The padding is 8dp with enlarged fonts and 24dp otherwise. Both inner columns, one centred
    // and one at the bottom, align within this padded area.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeTokens.backgroundColor)
            .padding(if (fontScale) 8.dp else 24.dp)
    ) {
        // The image sits 64dp above the centred title, so it moves with the title.
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
        // The page ordinal selects the drawable. The title and subtitle use the same 0 to 3
        // mapping, so a Page with ordinal 4 or more throws NoWhenBranchMatchedException during
        // composition, and all three when blocks must change together. The white tint replaces the
        // drawable's own colours.
        Image(
            ImageVector.vectorResource(
                id = when (currentPage.value.ordinal) {
                    0 -> R.drawable.ic_health_with_calbevo
                    1 -> R.drawable.ic_performance
                    2 -> R.drawable.ic_increase_awareness
                    3 -> R.drawable.ic_key
                    else -> throw NoWhenBranchMatchedException()
                }
            ),
            contentDescription = null,
            colorFilter = ColorFilter.tint(Color.White)
        )

        Spacer(modifier = Modifier.height(64.dp))

        Text(
            text = context.getString(
                when (currentPage.value.ordinal) {
                    0 -> R.string.walkthrough_page_1_title
                    1 -> R.string.walkthrough_page_2_title
                    2 -> R.string.walkthrough_page_3_title
                    3 -> R.string.walkthrough_page_4_title
                    else -> throw NoWhenBranchMatchedException()
                }
            ),
            textAlign = TextAlign.Center,
            color = Color.White,
            style = AppTypography.typography.h5
        )

        // A fixed 16dp gap separates the title from the subtitle and does not follow fontScale.
        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = context.getString(
                when (currentPage.value.ordinal) {
                    0 -> R.string.walkthrough_page_1_subtitle
                    1 -> R.string.walkthrough_page_2_subtitle
                    2 -> R.string.walkthrough_page_3_subtitle
                    3 -> R.string.walkthrough_page_4_subtitle
                    else -> throw NoWhenBranchMatchedException()
                }
            ),
            textAlign = TextAlign.Center,
            color = Color.White,
            style = AppTypography.typography.body1
        )
        }

        // The buttons sit bottomGap dp above the "maybe later" text, which keeps the same gap
        // above the padded bottom edge.
        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
        // Account replaces the single action button with a row holding login and register. Every
        // other page shows one button wired to onClick.
        when (currentPage.value) {
            Page.Account -> {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = if (fontScale) 4.dp else 12.dp,
                            vertical = 0.dp
                        )
                ) {
                    // Login uses the screen background colour with a 3dp white border, so it looks
                    // outlined next to the filled register button. Both have weight 1f, so they
                    // split the row width equally after the horizontal padding.
                    Button(
                        modifier = Modifier.weight(1f),
                        onClick = onLogin,
                        shape = RoundedCornerShape(50),
                        border = BorderStroke(
                            width = 3.dp,
                            color = Color.White
                        ),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = ThemeTokens.backgroundColor,
                            contentColor = Color.White
                        ),
                        content = {
                            Text(
                                text = context.getString(R.string.walkthrough_button_login),
                                style = AppTypography.typography.h5
                            )
                        }
                    )

                    // The gap between the two buttons shrinks from 8dp to 4dp with enlarged fonts.
                    Spacer(
                        modifier = Modifier.width(
                            width = when {
                                fontScale -> 4.dp
                                else -> 8.dp
                            }
                        )
                    )

                    // Register is filled white, and the primary colour is set on the text style as
                    // well as on contentColor.
                    Button(
                        modifier = Modifier.weight(1f),
                        onClick = onRegister,
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.White,
                            contentColor = MaterialTheme.colors.primary
                        ),
                        content = {
                            Text(
                                text = context.getString(R.string.walkthrough_button_register),
                                style = AppTypography.typography.h5.copy(color = MaterialTheme.colors.primary)
                            )
                        }
                    )
                }
            }

            else -> {
                // Only Location gets the enable-location label, and other pages other than Account
                // show continue. Every one of these pages runs onClick, so onEnable must handle
                // each page it can receive.
                Button(
                    onClick = onClick,
                    shape = RoundedCornerShape(50),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.White,
                        contentColor = MaterialTheme.colors.primary
                    ),
                    content = {
                        Text(
                            text = context.getString(
                                if (currentPage.value == Page.Location) R.string.walkthrough_enable_location_button
                                else R.string.walkthrough_continue_button
                            ),
                            style = AppTypography.typography.h5.copy(color = MaterialTheme.colors.primary)
                        )
                    }
                )
            }
        }

        // This spacer and the last one use the same bottomGap, e.g. 26dp each at normal font size,
        // so the buttons end 52dp plus the text's height above the padded edge.
        Spacer(modifier = Modifier.height(bottomGap.dp))

        // Composed on every page, even with empty text, so the buttons keep their place. Click
        // handling is disabled only on Account.
        Text(
            text = if (currentPage.value in arrayOf(Page.Location)) context.getString(R.string.maybe_later) else "",
            color = Color.White,
            style = AppTypography.typography.h3,
            modifier = Modifier
                .clickable(
                    onClick = onMaybeLaterClick,
                    enabled = currentPage.value != Page.Account
                )
        )

        // Keeps the lowest element bottomGap dp above the padded bottom edge.
        Spacer(modifier = Modifier.height(bottomGap.dp))
        }
    }
}
