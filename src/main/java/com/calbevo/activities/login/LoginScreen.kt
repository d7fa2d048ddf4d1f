/*
 * Draws the e-mail and password sign-in form and hands the typed pair to its caller; it makes no
 * network call and keeps no result. LoginView owns the two text holders and passes the same
 * MutableState objects through InputFields to Email and Password, which write every edit back into
 * them. The loading flag comes from the caller and only changes LoginButton. The register and
 * forgot-password links just call the callbacks they were given.
 */
package com.calbevo.activities.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ColorPalette
import com.calbevo.theme.ThemeTokens
import com.aidmed.R
import java.util.Locale

/**
 * The typed text reaches onLogin as it stands apart from removed line breaks: no trimming or
 * e-mail check is made here, so an empty form still calls onLogin with two empty strings.
 * Navigation for registration and password reset is left entirely to the two callbacks.
 */
@Composable
fun LoginView(
    onRegister: () -> Unit,
    onForgotPassword: () -> Unit,
    onLogin: (String, String) -> Unit,
    loading: Boolean
) {
    // Used only to read the string resources for the labels.
    val context = LocalContext.current
    // Both fields write into these holders and both submit paths read them, so the keyboard Done
    // action and the button always send the same email and password pair. remember keeps the typed
    // text across recompositions.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }

    Scaffold {
        // Scrolling lets the whole form stay reachable on short screens or when less height is
        // available.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(ThemeTokens.cardModifierColor)
                .padding(16.dp)
        ) {
            // This inner column adds its own 16 dp inside the outer 16 dp padding, so the form
            // sits 32 dp from each screen edge.
            Column(
                modifier            = Modifier.padding(16.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.Top
            ) {
                Spacer(modifier = Modifier.height(60.dp))

                // ColorFilter.tint paints the whole drawable in the orange palette colour,
                // whatever colours it has itself; align centres only this child, since the column
                // keeps its default start alignment.
                Image(
                    painter            = painterResource(id = R.drawable.bg_welcome_icon),
                    contentDescription = "Login",
                    modifier           = Modifier.size(120.dp).align(Alignment.CenterHorizontally),
                    colorFilter        = ColorFilter.tint(ColorPalette.orangeColor)
                )

                Spacer(modifier = Modifier.height(20.dp))

                // Labels are read with context.getString at each composition, and the letter
                // spacing passed here overrides the one in the subtitle1 style.
                Text(
                    text          = context.getString(R.string.login_to_your_account),
                    style         = AppTypography.typography.subtitle1,
                    overflow      = TextOverflow.Ellipsis,
                    modifier      = Modifier.align(Alignment.CenterHorizontally),
                    textAlign     = TextAlign.Center,
                    letterSpacing = 0.15.sp
                )

                Spacer(modifier = Modifier.height(10.dp))

                // The same centred, spaced label as the title, in the smaller body2 style.
                Text(
                    text          = context.getString(R.string.login_and_connect_to_your_team),
                    style         = AppTypography.typography.body2,
                    overflow      = TextOverflow.Ellipsis,
                    modifier      = Modifier.align(Alignment.CenterHorizontally),
                    textAlign     = TextAlign.Center,
                    letterSpacing = 0.15.sp
                )

                Spacer(modifier = Modifier.height(50.dp))

                // Done on the password keyboard submits directly with the current values, the same
                // call the button makes.
                InputFields(
                    email    = email,
                    password = password,
                    onDone   = {
                        onLogin(email.value, password.value)
                    }
                )

                Spacer(modifier = Modifier.height(20.dp))

                LoginButton(
                    onLogin = {
                        onLogin(email.value, password.value)
                    },
                    loading = loading
                )

                Spacer(modifier = Modifier.height(30.dp))

                // A plain label with no click handler; only the orange texts below react to taps.
                Text(
                    text     = context.getString(R.string.didnt_receive_activation_link),
                    style    = AppTypography.typography.button,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )

                Spacer(modifier = Modifier.height(16.dp))

                // Tapping this label runs onForgotPassword; clickable makes the whole laid-out
                // text area the tap target, not just the glyphs.
                Text(
                    text     = context.getString(R.string.click_here),
                    style    = AppTypography.typography.button,
                    color    = ColorPalette.orangeColor,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .clickable(onClick = onForgotPassword)
                )

                // Sits directly under the previous link with no spacer, so the two tap targets
                // touch; tapping runs onRegister.
                Text(
                    text     = context.getString(R.string.register),
                    style    = AppTypography.typography.button,
                    color    = ColorPalette.orangeColor,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .clickable(onClick = onRegister)
                )

                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }
}


/**
 * Emits the two fields straight into the caller's Column, so they stack there with no gap between
 * them. It only wires them together: the holders pass through unchanged and onDone goes to
 * Password alone, since only the password keyboard shows a Done key.
 */
@Composable
fun InputFields(
    email: MutableState<String>,
    password: MutableState<String>,
    onDone: () -> Unit
) {
    // One requester is shared by both fields. Email only requests focus on it, and Password
    // attaches it to its field, so the Next action moves focus from email to password. If Password
    // stopped attaching this requester, the request from Email would have no target.
    val focusRequester = remember { FocusRequester() }

    Email(
        email = email,
        nextFocus = focusRequester
    )

    Password(
        password = password,
        focusRequester = focusRequester,
        onDone = onDone
    )
}

/**
 * Every edit replaces the whole value with line breaks stripped, so pasting "abc\n" stores "abc",
 * while spaces are kept as typed. The Next key only moves focus and never submits.
 */
@Composable
fun Email(
    email: MutableState<String>,
    nextFocus: FocusRequester
) {
    val context = LocalContext.current
    // KeyboardType.Email asks the input method for an e-mail layout and ImeAction.Next shows a
    // Next key whose press runs onNext; neither restricts what can be typed or pasted.
    TextField(
        value = email.value,
        onValueChange = {
            email.value = it.replace("\n", "")
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(0.dp),
        textStyle = AppTypography.typography.h2.copy(
            color = ThemeTokens.errorColor,
            fontWeight = FontWeight.Normal,
        ),
        label = {
            Text(text = context.getString(R.string.email))
        },
        keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Next
        ),
        keyboardActions = KeyboardActions(onNext = { nextFocus.requestFocus() }),
        colors = TextFieldDefaults.textFieldColors(backgroundColor = ThemeTokens.cardModifierColor)
    )
}

/**
 * Writes edits into the shared password holder with line breaks removed, as Email does, and shows
 * the text masked unless the eye button has turned visibility on.
 */
@Composable
fun Password(
    password: MutableState<String>,
    focusRequester: FocusRequester,
    onDone: () -> Unit
) {
    val context = LocalContext.current
    // Visibility is local to this field and starts hidden. It is not part of the submitted state
    // and resets whenever Password leaves the composition.
    val passwordVisible = remember { mutableStateOf(false) }
    // PasswordVisualTransformation only changes how the text is drawn; password.value keeps the
    // real characters, so the submitted text is the same whether shown or masked.
    TextField(
        value = password.value,
        onValueChange = {
            password.value = it.replace("\n", "")
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(0.dp)
            .focusRequester(focusRequester),
        textStyle = AppTypography.typography.h2.copy(
            color = ThemeTokens.errorColor,
            fontWeight = FontWeight.Normal,
        ),
        label = {
            Text(text = context.getString(R.string.password))
        },
        trailingIcon = {
            if (passwordVisible.value) {
                // Both branches flip the same flag. Only the icon and its description differ, and
                // the visual transformation below follows the same flag.
                IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                    Icon(
                        painter = painterResource(id = R.drawable.bg_visibility),
                        contentDescription = stringResource(R.string.show_password)
                    )
                }
            } else {
                IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                    Icon(
                        painter = painterResource(id = R.drawable.bg_visibility_off),
                        contentDescription = stringResource(R.string.hide_password)
                    )
                }
            }
        },
        visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Password,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        colors = TextFieldDefaults.textFieldColors(backgroundColor = ThemeTokens.cardModifierColor)
    )
}

/**
 * Disabled while loading is true, so taps are ignored until the caller clears the flag, and
 * ButtonDefaults' disabled colours replace the fixed orange and white meanwhile.
 */
@Composable
fun LoginButton(onLogin: () -> Unit, loading: Boolean) {
    // Supplies the login label, which is upper-cased with the device's default locale, so in a
    // Turkish locale "i" becomes "İ".
    val context = LocalContext.current
    // RoundedCornerShape(50) is a percentage, so each corner radius is half the button's smaller
    // side, giving fully rounded ends.
    Button(
        onClick = onLogin,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = ColorPalette.orangeColor,
            contentColor = Color.White
        ),
        enabled = !loading
    ) {
        // The label and the spinner are stacked in the same centred box. The larger of the two
        // decides the button's size, and alpha picks which one is seen, so the button never
        // resizes when they swap.
        Box(
            contentAlignment = Alignment.Center
        ) {
            // The label stays laid out even at alpha 0, so its padded text keeps setting the
            // button width while the spinner is shown.
            Text(
                modifier = Modifier
                    .alpha(if (loading) 0f else 1f)
                    .padding(horizontal = 2.dp, vertical = 5.dp),
                text = context.getString(R.string.login).uppercase(Locale.getDefault()),
                style = AppTypography.typography.button.copy(
                    fontWeight = FontWeight.W800,
                    fontSize = 18.sp
                )
            )
            // Always laid out so the button keeps its size; only its visibility changes
            CircularProgressIndicator(
                modifier = Modifier
                    .alpha(if (loading) 1f else 0f)
                    .size(28.dp),
                color = Color.White
            )
        }
    }
}
