/*
 * Drives the code-login dialog on Covid19MainActivity against the stub server, as a user would and
 * through CodeLoginViewModel. It covers a successful code and identifier login, refusal of short,
 * wrong or mistyped input, and the label link. Each test signs out before it builds the activity,
 * so the dialog is open. It destroys the activity and resets Ui afterwards, because other tests in
 * the same sandbox share listeners and state. The view model is taken from the activity's
 * ViewModelProvider, so it is the same instance the dialog uses.
 */
package com.calbevo.login

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModelProvider
import com.calbevo.AppStart
import com.calbevo.covid19.Ui
import com.calbevo.covid19.label.LabelActivity
import com.calbevo.covid19.main.Covid19MainActivity
import com.calbevo.dashboard.textAndBackground
import com.calbevo.managers.AuthManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CodeLoginDialogFragmentTest {
    private lateinit var controller: ActivityController<Covid19MainActivity>
    private lateinit var main: Covid19MainActivity
    private lateinit var vm: CodeLoginViewModel

    @Before
    fun openLoggedOut() {
        // Signing out first makes the activity open on the code dialog instead of the dashboard.
        AuthManager.getInstance().logout()
        controller = Robolectric.buildActivity(Covid19MainActivity::class.java).setup()
        main = controller.get()
        AppStart.settle()
        // Scoped to the activity, this returns the dialog's own view model, so its loading, code
        // and identifier fields reflect what the dialog does.
        vm = ViewModelProvider(main)[CodeLoginViewModel::class.java]
    }

    /** Destroys the activity, so that its pairing controller leaves the band's listeners: the dashboard tests share this sandbox. */
    @After
    fun reset() {
        controller.pause().stop().destroy()
        Ui.reset()
    }

    /** As a user: the stub's code typed (sent at its sixth digit), then the PESEL; the dialog goes and the history loads. */
    @Test
    fun logsInWithTheCodeThenTheIdentifier() {
        // The code and identifier are registered with the stub through Ui.call, and the token in
        // its reply is used to post one short examination. That gives the history something to
        // show after login.
        val token = Ui.call("POST", "api/user/codes", """{"code":"012345","identifier":"90010112345"}""", null)["token"].asJsonObject["value"].asString
        Ui.postShortExamination(token)
        assertTrue(Ui.shows(main, "Wpisz kod aby kontynuować"))
        assertEquals(Color.White to Color.Black, textAndBackground("Etykieta")) // links read on the dialog's black box
        Ui.type(main, "012345")
        Ui.until("identifier step") { Ui.shows(main, "PESEL") }
        assertEquals(Color.White to Color.Black, textAndBackground("Kontynuuj"))
        // The identifier is typed with a dash. The login still succeeds, so the input is cleaned
        // before it is sent.
        Ui.type(main, "9001-0112345")
        Ui.click(main, "Kontynuuj")
        Ui.until("login") { AuthManager.getInstance().isLoggedIn }
        assertEquals("Zalogowano", ShadowToast.getTextOfLatestToast())
        // After login the fragment is gone from the manager under its tag.
        assertNull(main.supportFragmentManager.findFragmentByTag("TAG_CODE_LOGIN_DIALOG_FRAGMENT"))
        Ui.until("history") { Ui.shows(main, "BADANIE KRÓTKIE") }
    }

    /** An empty or short code is not sent; a wrong code or identifier is refused and the code asked again. */
    @Test
    fun wrongOrEmptyCodeIsRefused() {
        Ui.type(main, "")
        Ui.type(main, "012")
        // An empty or three-digit code leaves loading false and shows no toast, which shows that
        // nothing was sent.
        assertFalse(vm.loading.value)
        assertEquals(0, ShadowToast.shownToastCount())

        Ui.type(main, "12-34 56") // six digits once cleaned: sent at once
        Ui.until("refusal") { ShadowToast.shownToastCount() == 1 }
        assertEquals("Niepoprawne dane", ShadowToast.getTextOfLatestToast())
        // After a refusal the code field is cleared, ready for another try.
        assertEquals("", vm.code.value)

        vm.code.value = "12345" // the stub's 012345 without its leading zero
        vm.checkLoginCode(main)
        Ui.until("refusal") { ShadowToast.shownToastCount() == 2 }

        vm.code.value = "012345"
        vm.checkLoginCode(main)
        Ui.until("identifier step") { Ui.shows(main, "PESEL") }
        // This identifier differs from the registered one only in its last digit.
        vm.identifier.value = "90010112346"
        vm.login(main)
        Ui.until("refusal") { ShadowToast.shownToastCount() == 3 }
        assertEquals("Niepoprawne dane", ShadowToast.getTextOfLatestToast())
        // A wrong identifier sends the user back to the code step, and nobody is signed in.
        assertTrue(Ui.shows(main, "Wpisz kod aby kontynuować"))
        assertFalse(AuthManager.getInstance().isLoggedIn)
    }

    @Test
    fun labelLinkOpensTheLabelScreen() {
        Ui.click(main, "Etykieta")
        // Clicking the link only records an intent. The next started activity is read from the
        // shadow and then built by hand.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LabelActivity::class.java.name, next.component?.className)
        // The label activity is built from the recorded intent, so it gets the same extras the
        // link sent.
        val label = Robolectric.buildActivity(LabelActivity::class.java, next).setup().get()
        AppStart.settle()
        assertTrue(Ui.shows(label, main.getString(com.aidmed.R.string.label)))
    }
}
