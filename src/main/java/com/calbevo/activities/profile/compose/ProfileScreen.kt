/*
 * Draws the edit-profile screen in Compose: a top bar with close and Save, a full-name field, an
 * optional email block, and Settings and Logout buttons. Profile composes Header and
 * FullNameTextInputComponent around one ProfileViewModel. The field writes fullName and
 * saveEnabled, and Header observes saveEnabled to enable Save, whose click handler comes from
 * SaveProfileAction. Settings and logout clicks go straight to the caller's callbacks. The email
 * is read from the AuthManager singleton rather than from the view model.
 */
package com.calbevo.activities.profile.compose

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.calbevo.CalbevoApplication
import com.calbevo.activities.profile.ProfileViewModel
import com.calbevo.managers.AuthManager
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens
import com.aidmed.R
import java.util.Locale

/**
 * Lays out the screen; Header sits outside the padded Column, so only the field, the email and the
 * buttons get the 16dp inset.
 */
@Composable
internal fun Profile(
    viewModel: ProfileViewModel,
    onSettingsClick: () -> Unit,
    onLogoutClick: () -> Unit
) {
    // Read during composition because the button content lambdas hand it to SettingsLabel and
    // LogoutLabel.
    val context = LocalContext.current

    Scaffold {
        Column(Modifier.fillMaxSize().background(ThemeTokens.background)) {
            Header(viewModel = viewModel)

            Column(Modifier.padding(16.dp)) {
                FullNameTextInputComponent(viewModel)

                // The email block appears only in the e-mail login flavour (1).
                if (CalbevoApplication.appFlavor == 1) EmailView()

                Spacer(modifier = Modifier.height(32.dp))

                Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onSettingsClick,
                    content = { SettingsLabel(context) }
                )

                Spacer(modifier = Modifier.height(16.dp))

                Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onLogoutClick,
                    content = { LogoutLabel(context) }
                )
            }
        }
    }
}

/**
 * Binds the field to viewModel.fullName both ways: it shows the LiveData value and writes accepted
 * edits back, and the new value returns to the field through observeAsState.
 */
@Composable
internal fun FullNameTextInputComponent(viewModel: ProfileViewModel) {
    val context = LocalContext.current
    // This is null until the LiveData holds a value; orEmpty shows an empty field meanwhile.
    val fullName by viewModel.fullName.observeAsState()

    // The test is <=, so a name of exactly maxNameLength characters is kept; with a limit of 3,
    // typing "abcd" over "abc" leaves "abc".
    OutlinedTextField(
        value = fullName.orEmpty(),
        onValueChange = {
            if (it.length <= viewModel.maxNameLength) {
                // An edit longer than maxNameLength is dropped whole, not truncated, so an
                // over-long paste leaves the field unchanged.
                viewModel.fullName.value = it
                // Each accepted edit sets saveEnabled, which is the flag that enables Save in Header.
                viewModel.saveEnabled.value = true
            }
        },
        textStyle = AppTypography.typography.body1.copy(color = ThemeTokens.text),
        label = {
            Text(
                text = context.getString(R.string.full_name)
            )
        },
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth()
    )
}

/**
 * Shows the signed-in email under a label upper-cased in the default locale, with "-" when
 * AuthManager returns null.
 */
@Composable
internal fun EmailView() {
    val context = LocalContext.current

    // EmailView has no layout of its own, so this spacer and both texts land in the caller's
    // Column.
    Spacer(modifier = Modifier.height(16.dp))

    Text(
        text = context.getString(R.string.email).uppercase(Locale.getDefault()),
        color = ThemeTokens.placeholderText,
        style = AppTypography.caption
    )

    Text(
        text = AuthManager.getInstance().email() ?: "-",
        color = ThemeTokens.text,
        style = AppTypography.typography.body2
    )
}

/**
 * Builds the top app bar from three composable slots: the title, a close icon that finishes the
 * host Activity without saving, and a Save text button.
 */
@Composable
internal fun Header(viewModel: ProfileViewModel) {
    val context = LocalContext.current
    // Observed here so Save recomposes as soon as the text field sets saveEnabled.
    val saveEnabled by viewModel.saveEnabled.observeAsState()
    // SaveProfileAction runs on every recomposition of Header, and what it returns becomes the
    // Save click handler.
    val onSaveClick = SaveProfileAction(viewModel, context)

    // The Row gives the Text a RowScope, which align(CenterVertically) needs.
    val title = @Composable {
        Row {
            Text(
                text = context.getString(R.string.edit_profile),
                modifier = Modifier.align(CenterVertically),
                style = AppTypography.typography.h1.copy(color = Color.White)
            )
        }
    }

    val leftIcon = @Composable {
        // This assumes the composition's context is an Activity; any other context makes this cast
        // throw.
        IconButton(onClick = { (context as Activity).finish() }) {
            Icon(
                modifier = Modifier
                    .padding(0.dp, 0.dp, 4.dp, 0.dp),
                imageVector = Icons.Filled.Close,
                tint = Color.White,
                contentDescription = null
            )
        }
    }

    // Save is enabled only when saveEnabled is exactly true; a null value before any edit keeps it
    // disabled.
    val rightIcon: @Composable RowScope.() -> Unit = {
        TextButton(
            enabled = saveEnabled == true,
            onClick = onSaveClick
        ) {
            Text(
                text = context.getString(R.string.save),
                modifier = Modifier.align(CenterVertically),
                style = AppTypography.typography.h2.copy(color = ThemeTokens.teal)
            )
        }
    }

    // The Save slot is passed as actions, so it sits at the trailing end of the bar.
    TopAppBar(
        title = title,
        navigationIcon = leftIcon,
        actions = rightIcon,
        backgroundColor = ThemeTokens.appBar
    )
}
