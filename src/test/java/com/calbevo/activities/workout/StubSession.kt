/*
 * Drives the app the way a user would. It signs in a new stub-server user by saving the email and
 * token with the auth manager, finds Compose semantics nodes across an activity's window and its
 * showing dialogs, taps them by text and settles after each tap. Screens started with open are
 * remembered, so closeAll can tear them down and drain pending work; signIn must run before call
 * so the token is set.
 */
package com.calbevo.activities.workout

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.calbevo.AppStart
import com.calbevo.managers.AuthManager
import com.calbevo.ui.Screen
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** A fresh user on the stub server, signed in as the login screen leaves the app; taps on screens and dialogs. */
object StubSession {
    /**
     * Stays null until signIn runs, and call passes it along unchanged.
     */
    private var token: String? = null

    fun signIn(): String {
        val (email, token) = Screen.newUser("work", "secret", logIn = true)
        this.token = token
        AuthManager.getInstance().saveEmail(email)
        AuthManager.getInstance().saveToken(token)
        return email
    }

    /** A call to the stub's own API as the user signed in last. */
    fun call(method: String, path: String, body: String? = null) = Screen.call(method, "api/$path", body, token)

    /** The Compose nodes of the activity's window and of the dialogs shown over it. */
    private fun nodes(activity: Activity): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun collect(node: SemanticsNode) { out.add(node); node.children.forEach { collect(it) } }
        fun walk(view: View) {
            // Uses the unmerged tree, so each text and each clickable stays its own node, and
            // click then climbs up through parents.
            if (view is RootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        // Dialog windows are walked after the activity's, so when a text shows both on the screen
        // and in a dialog, click's lastOrNull resolves it to the dialog's node.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { walk(it.window!!.decorView) }
        return out
    }

    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

    /** Taps what shows this text (the clickable node that holds it). */
    fun click(activity: Activity, text: String) {
        var node: SemanticsNode? = nodes(activity).lastOrNull { it.text() == text }
            ?: throw AssertionError("no \"$text\" in ${AppStart.texts(activity)}")
        // Climbs from the text node to its nearest clickable ancestor, because a button's label
        // sits below the node that holds the click action.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        Screen.settle()
    }

    /** Taps the first clickable node after (or, with before, the last one before) the one showing this text. */
    fun clickNext(activity: Activity, text: String, before: Boolean = false) {
        val all = nodes(activity)
        val at = all.indexOfFirst { it.text() == text }
        // Example: with nodes [a, b, "X", c, d] and text "X", at is 2; forward searches [c, d],
        // and before searches [b, a], nearest first.
        val side = if (before) all.take(at).reversed() else all.drop(at + 1)
        side.first { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        Screen.settle()
    }

    fun texts(activity: Activity): List<String> = nodes(activity).mapNotNull { it.text() }

    private val opened = ArrayList<ActivityController<out Activity>>()

    /** Starts the screen as the system does; closeAll ends it. */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it); Screen.settle() }.get()

    /**
     * Closes the screens and settles, so no Compose work is left queued when Robolectric resets the
     * main looper after the test (a dispatch lost there stops recomposition in the tests after it).
     */
    fun closeAll() {
        opened.forEach { it.pause().stop().destroy() }
        opened.clear()
        // Settles twice rather than once, so work posted while the first settle runs is drained
        // too.
        repeat(2) { Screen.settle() }
    }

    /** Settles until the condition holds, at most a number of rounds. */
    fun await(rounds: Int = 40, condition: () -> Boolean): Boolean {
        // Checks before each settle, so a condition that already holds costs no settle; it returns
        // the last check instead of failing, leaving the assertion to the caller.
        repeat(rounds) { if (condition()) return true; Screen.settle() }
        return condition()
    }
}
