/*
 * Readies the shadow phone, starts the mock band, logs in through the code-login view model, and
 * reads or posts the stub's examination events. To find what is on screen, it walks every root
 * view the window manager holds whose context belongs to the activity, so dialogs in their own
 * windows count too. It collects their merged Compose semantics nodes and taps or types through
 * their semantics actions, settling after each; reset must run after every test.
 */
package com.calbevo.covid19

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.mock.DeviceMode
import com.calbevo.AppStart
import com.calbevo.covid19.main.IdDocument
import com.calbevo.login.CodeLoginViewModel
import com.calbevo.managers.AuthManager
import com.calbevo.services.measurements.CalbevoMeasurementsService
import com.google.gson.JsonObject
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An activity's screen with its dialogs (each in its own window), as a user sees and taps it. */
object Ui {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Permissions granted, Bluetooth and location on: the phone is ready for the band. */
    fun phoneReady() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setLocationEnabled(true)
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }
    }

    /** The mock band plays its sample; the pulse oximeter is mocked only when [pulsox]. */
    fun mockBand(pulsox: Boolean = true) {
        DeviceMode.startMocking(app.assets.open("ecg_sample"), pulsox, true, true)
        AppStart.settle()
    }

    /** Logs in as the app does, with the stub's code 012345 and its PESEL. */
    fun loginWithCode() {
        val vm = CodeLoginViewModel()
        vm.code.value = "012345"
        vm.checkLoginCode(app)
        // Each step waits on its own result: the code check must reach the typed-document state
        // before an identifier is accepted.
        until("identifier step") { vm.loginState.value is IdDocument.TypedDocument }
        vm.identifier.value = "90010112345"
        vm.login(app)
        until("login") { AuthManager.getInstance().isLoggedIn }
    }

    /** A request straight to the stub as the user logged in; answers its JSON. */
    fun call(method: String, path: String, body: String? = null, token: String? = AuthManager.getInstance().keyToken) =
        com.calbevo.ui.Screen.call(method, path, body, token)

    /** A short examination of 1 May 2024, 10:00-10:15, stored at the stub for the user of [token]. */
    fun postShortExamination(token: String? = AuthManager.getInstance().keyToken) {
        call("POST", "api/userevents", """{"startDate":"2024-05-01T10:00:00","endDate":"2024-05-01T10:15:00",
            "type":"covid-19-trial/short","description":"","signal":"signals_cross_cut"}""", token)
    }

    /** The examinations the stub holds for the user logged in. */
    fun examinations(): List<JsonObject> = call("GET", "api/userevents/covid19trial")["events"].asJsonArray.map { it.asJsonObject }

    /**
     * Stops the mock band and any examination, logs out, and closes every window so that no Compose
     * work is left queued on the main looper, which Robolectric empties between tests.
     */
    fun reset() {
        DeviceMode.reset()
        CalbevoMeasurementsService.clearExaminationViewModel()
        AppStart.settle()
        val g = WindowManagerGlobal.getInstance()
        // Removes every root view, not only the activity's; a removal that throws is skipped so
        // the rest are still removed.
        g.viewRootNames.mapNotNull { g.getRootView(it) }.forEach { runCatching { g.removeView(it, true) } }
        AppStart.settle()
        AuthManager.getInstance().logout()
    }

    /**
     * Unwraps context wrappers until it reaches an activity; a context that is neither gives null,
     * so such a root is matched only by the decor-view check.
     */
    private fun Any?.activity(): Activity? = if (this is ContextWrapper && this !is Activity) baseContext.activity() else this as? Activity

    private fun nodes(activity: Activity): List<SemanticsNode> {
        val g = WindowManagerGlobal.getInstance()
        val out = ArrayList<SemanticsNode>()
        fun node(n: SemanticsNode) { out.add(n); n.children.forEach(::node) }
        fun view(v: View) {
            // Uses the merged tree, unlike StubSession's unmerged one, so a button's label text
            // sits on the clickable node itself, which click relies on.
            if (v is RootForTest) node(v.semanticsOwner.rootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i))
        }
        // A root counts when it is the activity's decor view or its context unwraps to this
        // activity, which takes in dialogs shown from it.
        g.viewRootNames.mapNotNull { g.getRootView(it) }.filter { it === activity.window.decorView || it.context.activity() === activity }.forEach(::view)
        return out
    }

    /**
     * Joins display texts and any editable field text with spaces: label A with field text B gives
     * "A B", and a node with neither gives an empty string.
     */
    private fun SemanticsNode.text(): String =
        (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)).joinToString(" ")

    fun texts(activity: Activity): List<String> = nodes(activity).map { it.text() }.filter { it.isNotBlank() }

    /**
     * Matches substrings, so a prefix such as a timer's first digits is enough.
     */
    fun shows(activity: Activity, text: String) = texts(activity).any { text in it }

    /** Taps the clickable node that shows [text], the [index]th of them (the last: -1). */
    fun click(activity: Activity, text: String, index: Int = -1) {
        val all = nodes(activity).filter { text in it.text() && SemanticsActions.OnClick in it.config }
        // A negative index counts from the end: with three matches, -1 picks the third and 0 the
        // first; an index out of range fails and lists the texts on screen.
        val node = all.getOrNull(if (index < 0) all.size + index else index)
            ?: throw AssertionError("no \"$text\" to tap on ${texts(activity)}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle()
    }

    /** Types [text] into the first text field shown. */
    fun type(activity: Activity, text: String) {
        // Replaces the field's text through its set-text action rather than typing keys.
        nodes(activity).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!
            .invoke(AnnotatedString(text))
        AppStart.settle()
    }

    /** Settles until [condition] holds, failing after about 20 s. */
    fun until(what: String, condition: () -> Boolean) {
        // Unlike StubSession.await, a condition still false after the rounds fails the test,
        // naming the wait and the last toast.
        repeat(40) { if (condition()) return; AppStart.settle() }
        if (!condition()) fail("timed out waiting for $what (last toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()})")
    }
}
