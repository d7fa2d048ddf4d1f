package com.calbevo.activities.workout

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.calbevo.AppStart
import com.calbevo.managers.AuthManager
import com.google.gson.JsonParser
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/** A fresh user on the stub server, signed in the way the login screen leaves the app. */
object StubSession {
    lateinit var token: String

    fun signIn(): String {
        AppStart.stub
        val email = "work-${UUID.randomUUID()}@test.example"
        call("POST", "users", """{"email":"$email","password":"secret"}""")
        token = JsonParser.parseString(call("POST", "login", """{"email":"$email","password":"secret"}"""))
            .asJsonObject.get("token").asString
        AuthManager.getInstance().saveEmail(email)
        AuthManager.getInstance().saveToken(token)
        return email
    }

    /** A call to the stub's own API (as the user signed in last); the answer's body. */
    fun call(method: String, path: String, body: String? = null): String {
        val connection = URL("http://127.0.0.1:${AppStart.stub.port()}/api/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (this::token.isInitialized) connection.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val code = connection.responseCode
        val text = (if (code < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
        check(code < 400) { "$method $path: $code $text" }
        return text
    }

    /** The Compose nodes of the activity's window and of the dialogs shown over it. */
    private fun nodes(activity: Activity): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun collect(node: SemanticsNode) { out.add(node); node.children.forEach { collect(it) } }
        fun walk(view: View) {
            if (view is RootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { walk(it.window!!.decorView) }
        return out
    }

    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

    /** Taps what shows this text (the clickable node that holds it). */
    fun click(activity: Activity, text: String) {
        var node: SemanticsNode? = nodes(activity).lastOrNull { it.text() == text }
            ?: throw AssertionError("no \"$text\" in ${AppStart.texts(activity)}")
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle()
    }

    /** Taps the first clickable node after (or, with before, the last one before) the one showing this text. */
    fun clickNext(activity: Activity, text: String, before: Boolean = false) {
        val all = nodes(activity)
        val at = all.indexOfFirst { it.text() == text }
        val side = if (before) all.take(at).reversed() else all.drop(at + 1)
        side.first { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle()
    }

    fun texts(activity: Activity): List<String> = nodes(activity).mapNotNull { it.text() }

    /** Settles until the condition holds, at most a number of rounds. */
    fun await(rounds: Int = 40, condition: () -> Boolean): Boolean {
        repeat(rounds) { if (condition()) return true; AppStart.settle() }
        return condition()
    }
}
