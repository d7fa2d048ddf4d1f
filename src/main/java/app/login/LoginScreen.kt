/*
 * Renders a login dialog that asks first for a numeric code and then, once the view model reports
 * a typed document, for an identifier of that document type. CodeLoginDialog reads the view
 * model's flows and picks which form to show. The input fields write straight into the view
 * model's MutableStateFlows rather than into local state, so the view model always sees the latest
 * text. A six-digit code submits itself as soon as it is complete. An identifier is submitted only
 * when the continue button is pressed. While loading, edits are dropped and the text is drawn in
 * the background colour.
 */
package app.login

import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.calbevo.activities.privacypolicy.PrivacyPolicyActivity
import com.calbevo.covid19.label.LabelActivity
import com.calbevo.covid19.main.IdDocument
import com.calbevo.covid19.main.IdDocument.IdDocumentType
import com.calbevo.theme.AppTypography
import com.calbevo.theme.DarkThemeTextColor
import com.calbevo.theme.ThemeTokens
import com.calbevo.login.CodeLoginViewModel

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Picks the form from loginState. UnknownDocument shows code entry, a TypedDocument shows
 * identifier entry for its type, and any other value leaves the black box empty.
 */
@Composable
fun CodeLoginDialog(
    viewModel: CodeLoginViewModel
) {
    val context = LocalContext.current

    val identifier = viewModel.identifier
    val code = viewModel.code
    // Collecting these two flows here makes the dialog recompose, and so swap forms, whenever
    // loading or loginState changes.
    val loading = viewModel.loading.collectAsState().value
    val loginState = viewModel.loginState.collectAsState().value

    Column(modifier = Modifier.fillMaxSize()) {
        Card(
            Modifier
                .width(300.dp)
                .background(Color.Transparent),
            shape = RoundedCornerShape(25)
        ) {
            Box(
                Modifier
                    .background(Color.Black)
                    .padding(24.dp)
            ) {
                // UnknownDocument is compared by equality, while TypedDocument needs an is check
                // so the smart cast exposes loginState.type below.
                if (loginState == IdDocument.UnknownDocument) {
                    InputCodeContent(
                        loginCodeState = code,
                        loading = loading,
                        login = CheckLoginCodeAction(viewModel, context),
                    )
                } else if (loginState is IdDocument.TypedDocument) {
                    InputIdentifierContent(
                        identifierState = identifier,
                        identifierType = loginState.type,
                        loading = loading,
                        login = LoginAction(viewModel, context),
                    )
                }
            }
        }
    }
}

/**
 * Shows the code field with three link buttons. The first opens a web page through an implicit
 * ACTION_VIEW intent, and the other two start in-app activities using the composition's context.
 */
@Composable
fun InputCodeContent(
    loginCodeState: MutableStateFlow<String>,
    loading: Boolean,
    login: () -> Unit
) {
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            "Wpisz kod aby kontynuować",
            style = AppTypography.body.copy(
                color = ThemeTokens.colors.backgroundColor,
                fontWeight = FontWeight.Normal
            )
        )

        codeInput(
            loginCodeState = loginCodeState,
            loading = loading,
            checkCode = login
        )
        LinkButton("Jak zdobyć kod?", {
            val intent =
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.vendor.example/app#code")
                )
            context.startActivity(intent)
        })

        LinkButton("Polityka prywatności", {
            context.startActivity(Intent(context, PrivacyPolicyActivity::class.java))
        })

        LinkButton("Etykieta", {
            context.startActivity(Intent(context, LabelActivity::class.java))
        })
    }
}

/**
 * The prompt is split across two Texts in a Row so that only the document type's label is bold.
 */
@Composable
fun InputIdentifierContent(
    identifierState: MutableStateFlow<String>,
    identifierType: IdDocumentType,
    loading: Boolean,
    login: () -> Unit,
) {
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth()) {
        Row {
            Text(
                "Wpisz swój ",
                style = AppTypography.body.copy(
                    color = ThemeTokens.colors.backgroundColor,
                    fontWeight = FontWeight.Normal
                ),
            )

            Text(
                text = identifierType.label,
                style = AppTypography.body.copy(
                    color = ThemeTokens.colors.backgroundColor,
                    fontWeight = FontWeight.Bold
                ),
            )
        }

        identifierInput(
            identifierState = identifierState,
            identifierType = identifierType,
            loading = loading,
        )

        // Unlike code entry, this form submits only on this press; typing in the field never
        // triggers login.
        TextButton(onClick = {
            login()
        }) {
            Text(
                text = "Kontynuuj",
                style = AppTypography.actionLabel.copy(
                    color = DarkThemeTextColor,
                    fontSize = 16.sp,
                    textDecoration = TextDecoration.Underline
                )
            )
        }
    }
}

/**
 * A text button with underlined action-label styling, used for the link-style actions in the code
 * form.
 */
@Composable
fun LinkButton(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Text(
            text,
            style = AppTypography.actionLabel.copy(
                color = DarkThemeTextColor,
                textDecoration = TextDecoration.Underline
            )
        )
    }
}

/**
 * The field reads and writes the flow held by the caller, so there is no local copy that could
 * drift from the view model.
 */
@Composable
fun codeInput(
    loginCodeState: MutableStateFlow<String>,
    loading: Boolean,
    checkCode: () -> Unit
) {
    val code: String by loginCodeState.collectAsState()

    // Text is dimmed to the background colour while loading, alongside the edit blocking in
    // onValueChange.
    TextField(
        value = code,
        onValueChange = {
            val filteredText = it.filter { char -> char.isDigit() }
            // Ignore input if loading or if length exceeds the maximum allowed length
            if (!loading && filteredText.length <= 6) {
                // Non-digits are stripped before the length check. Typing "12a3" stores "123", and
                // pasting "12-34-56" stores "123456". Pasting "1234567" gives seven digits, so the
                // whole change is dropped and the previous value stays.
                loginCodeState.value = filteredText
                // This fires on every accepted change that leaves exactly six digits, including
                // replacing one digit of an already full code. Deleting down to five digits does
                // not fire it.
                if (filteredText.length == 6) {
                    checkCode()
                }
            }
        },
        modifier = Modifier
            .padding(16.dp)
            .then(Modifier.fillMaxWidth()),
        textStyle = AppTypography.title.copy(
            color = if (loading) ThemeTokens.colors.backgroundColor else Color.White,
            textAlign = TextAlign.Center
        ),
        label = {
            Text("Kod")
        },
        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
        colors = TextFieldDefaults.textFieldColors(
            unfocusedIndicatorColor = ThemeTokens.colors.backgroundColor,
            unfocusedLabelColor = ThemeTokens.colors.backgroundColor
        )
    )
}

/**
 * Unlike codeInput, this field has no length limit and no automatic submission.
 */
@Composable
fun identifierInput(
    identifierState: MutableStateFlow<String>,
    identifierType: IdDocumentType,
    loading: Boolean,
) {
    val identifier: String by identifierState.collectAsState()

    TextField(
        value = identifier,
        onValueChange = {
            var identifierText: String = it
            // PESEL numbers accept digits only; input is ignored while loading
            if (identifierType == IdDocumentType.Pesel) {
                // Only Pesel is reduced to digits. Other document types keep the raw text,
                // including letters, spaces and punctuation.
                identifierText = it.filter { char -> char.isDigit() }
            }
            if (!loading) {
                // While loading, the change is discarded, so the field keeps showing the flow's
                // current value.
                identifierState.value = identifierText
            }
        },
        modifier = Modifier
            .padding(16.dp)
            .then(Modifier.fillMaxWidth()),
        textStyle = AppTypography.title.copy(
            color = if (loading) ThemeTokens.colors.backgroundColor else Color.White,
            textAlign = TextAlign.Center
        ),
        keyboardOptions = if (identifierType == IdDocumentType.Pesel) {
            // The numeric keyboard is only a hint to the input method, so the digit filter above
            // is still what keeps pasted text numeric.
            KeyboardOptions.Default.copy(
                keyboardType = KeyboardType.Number
            )
        } else {
            KeyboardOptions.Default.copy(
                keyboardType = KeyboardType.Text
            )
        },
        colors = TextFieldDefaults.textFieldColors(
            unfocusedIndicatorColor = ThemeTokens.colors.backgroundColor,
            unfocusedLabelColor = ThemeTokens.colors.backgroundColor
        )
    )
}
