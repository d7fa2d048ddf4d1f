/*
 * Drives Robolectric screens as a user would. It walks the activity's view tree and the Compose
 * semantics trees inside it, finds a node by its text or its index, and then fires that node's
 * semantics action or clicks the view. Every action ends with settle(), which passes to AppStart,
 * so the next lookup sees the updated UI. call() and newUser() go over plain HTTP to the base URL
 * in the calbevo.server.url system property and bypass the app's own client.
 */
package com.calbevo.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import com.calbevo.AppStart
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** What the tests do on a screen as a user would, and requests straight to the stand-in server. */
object Screen {

    /**
     * Pre-order walk: the view first, then each child's whole subtree in child order, so callers
     * using firstOrNull get the earliest match in that order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun nodes(a: Activity): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        // Each Compose host in the view tree adds its unmerged semantics tree, so a text is found
        // on the node that holds it rather than merged into a parent.
        return views(a.window.decorView).filterIsInstance<RootForTest>().flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /** The nearest clickable Compose node holding this text. */
    private fun clickable(a: Activity, text: String): SemanticsNode {
        // A text matches when one of the node's texts equals the whole string, ignoring case, and
        // the first match in walk order wins.
        var n = nodes(a).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.equals(text, true) } == true }
            ?: throw AssertionError("no \"$text\" on ${AppStart.texts(a)}")
        // Climbs from the text node to the nearest ancestor with an OnClick action, so a label
        // inside a button taps the button. Reaching the root without one fails.
        while (SemanticsActions.OnClick !in n.config) n = n.parent ?: throw AssertionError("\"$text\" is not clickable")
        return n
    }

    fun settle() = AppStart.settle()

    /**
     * reified T gives buildActivity the class, and setup() takes the activity through creation to
     * a resumed, visible state before settling.
     */
    inline fun <reified T : Activity> start(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get().also { settle() }

    /** The class of the screen the activity started last (taken off Robolectric's list). */
    fun next(a: Activity): String? = shadowOf(a).nextStartedActivity?.component?.className

    /**
     * Turns a string resource id into its text on this activity, then taps by that text.
     */
    fun tap(a: Activity, text: Int) = tap(a, a.getString(text))

    fun tap(a: Activity, text: String) {
        clickable(a, text).config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /**
     * Finds the node the same way tap does, so a missing or unclickable text fails here as well.
     */
    fun enabled(a: Activity, text: String) = SemanticsProperties.Disabled !in clickable(a, text).config

    fun type(a: Activity, field: Int, text: String) {
        // field is an index over every node with a SetText action, in walk order, so 0 is the
        // first editable field on the screen. An index past the last field throws.
        nodes(a).filter { SemanticsActions.SetText in it.config }[field].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    /** Taps the list row (e.g. a preference) showing this text. */
    fun tapRow(a: Activity, text: String) {
        // Only shown TextViews whose text equals the string exactly can match, with case counting
        // here, unlike tap.
        var v: View = views(a.window.decorView).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
            ?: throw AssertionError("no row \"$text\" on ${AppStart.texts(a)}")
        // The text must sit inside a RecyclerView. Climbing stops at the view directly under it,
        // so the row's own click listener is the one that runs.
        while (v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
        settle()
    }

    fun until(what: String, condition: () -> Boolean) {
        // The condition is checked before each settle, so a condition that is already true returns
        // at once. After 60 settles without it, the wait fails.
        repeat(60) { if (condition()) return; settle() }
        throw AssertionError("timed out waiting for $what")
    }

    fun call(method: String, path: String, body: String? = null, token: String? = null,
             base: String = System.getProperty("calbevo.server.url")): JsonObject {
        // base and path are joined as they are, and paths such as api/users have no leading slash,
        // so the base URL must end with one.
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) c.apply { doOutput = true; setRequestProperty("Content-Type", "application/json") }.outputStream.use { it.write(body.toByteArray()) }
        // Statuses of 400 and up are read from the error stream, so error bodies parse like
        // successes. Every answer must be a JSON object or parsing throws.
        val text = (if (c.responseCode < 400) c.inputStream else c.errorStream).use { it.readBytes().decodeToString() }
        return JsonParser.parseString(text).asJsonObject
    }

    /** A new account on the shared stub: its e-mail and, with logIn, its token. */
    fun newUser(name: String, password: String, logIn: Boolean = false): Pair<String, String?> {
        // nanoTime makes each address new, so repeated calls and runs never register the same
        // e-mail twice.
        val email = "$name-${System.nanoTime()}@example.com"
        val account = """{"email":"$email","password":"$password"}"""
        call("POST", "api/users", account)
        // Login reuses the registration JSON, and the token is read from the answer's token field
        // only when logIn is set.
        return email to if (logIn) call("POST", "api/login", account)["token"].asString else null
    }
}
