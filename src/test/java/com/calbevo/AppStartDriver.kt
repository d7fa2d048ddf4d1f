/*
 * Walks the app from its launcher screen through up to ten activities under Robolectric with
 * native graphics, and gives other tests helpers to reuse. At each step settle lets pending work
 * run, the screen's texts are printed and a PNG is saved. Then the activity that the current one
 * asked to start is built from that same intent. AppStart.stub must be read before the app uses
 * the network: it points the app at a local server through a system property. answering swaps
 * AppUrls.baseUrl by reflection for a server that gives one fixed reply, and restores it
 * afterwards.
 */
package com.calbevo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.aidmed.BuildConfig
import com.calbevo.activities.splash.SplashActivity
import com.calbevo.upload.AppUrls
import com.sun.net.httpserver.HttpServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor

/**
 * Starts the app as a user would open it, in Robolectric: the launcher, then each activity it
 * starts, printing what each screen shows and saving a screenshot under target/screenshots.
 * Run it with the README's start command; the server is the stand-in in stubs/server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartDriver {

    @Test
    fun start() {
        AppStart.stub
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var step = 0
        // Stops after ten screens, or earlier when an activity starts nothing or starts an intent
        // without an explicit component.
        while (step < 10) {
            AppStart.settle()
            AppStart.show(activity, step++)
            // nextStartedActivity consumes the recorded intent, so each started activity is
            // followed only once.
            val next: Intent = shadowOf(activity).nextStartedActivity ?: break
            val component = next.component ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(component.className) as Class<out Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
    }
}

/** Helpers shared by the start driver and the tests that run the app from its start. */
object AppStart {

    /**
     * The stand-in server of this test run, started once for the whole JVM (test classes of another
     * graphics mode run in another Robolectric sandbox and share it): the app reads its address once,
     * from the system property calbevo.server.url. Retrofit is loaded first as on a device (it checks
     * the VM's name once), so its callbacks answer on the main thread.
     */
    val stub: Unit by lazy {
        val vm = System.getProperty("java.vm.name")
        // Retrofit picks its platform from java.vm.name when its Platform class loads; finally
        // restores the real name even if loading fails.
        System.setProperty("java.vm.name", "Dalvik")
        try { Class.forName("retrofit2.Platform") } finally { System.setProperty("java.vm.name", vm) }
        // The one-server rule rests on this property check, not on the lazy: each Robolectric
        // sandbox has its own AppStart, but system properties are shared across the JVM.
        if (System.getProperty("calbevo.server.url") == null) {
            val stub = server.StubServer.start("--quiet", "--latest-version", "1", "--code", "012345:PESEL:90010112345")
            // The base URL ends in a slash, as Retrofit requires of base URLs.
            System.setProperty("calbevo.server.url", "http://127.0.0.1:${stub.port()}/")
        }
    }

    /**
     * Lets the screen draw and the app's background work (server calls) answer. Compose's frame
     * work (AndroidUiDispatcher) is first handed to the Choreographer again: Robolectric drops the
     * looper's queue after each test, so a frame awaited then (an endless animation) would leave
     * the process-wide dispatcher waiting for it in all later tests.
     */
    fun settle() {
        // Reflection reaches the dispatcher's private lock, frame queue and frame callback, so
        // renaming any of these fields makes this line throw NoSuchFieldException.
        val d = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.get(d)
        synchronized(field("lock")) {
            if ((field("toRunOnFrame") as List<*>).isNotEmpty()) d.choreographer.postFrameCallback(field("dispatchCallback") as Choreographer.FrameCallback)
        }
        // Ten rounds of 50 ms looper time, each with a 30 ms real sleep, give background threads
        // such as server replies time to post results for the next round to run.
        repeat(10) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(30)
        }
    }

    /** What the screen shows: the texts of its views and of its Compose nodes. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is RootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode, out)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    private fun collect(node: SemanticsNode, out: MutableList<String>) {
        // Unmerged nodes are used, so each text is reported at its own node; content descriptions
        // are bracketed to tell them apart from visible text.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.text.isNotBlank()) out.add(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotBlank()) out.add(it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out.add("[$it]") }
        node.children.forEach { collect(it, out) }
    }

    /**
     * Runs block with the app pointed at a server that answers every request with this status and
     * body (a reply the stand-in never gives), then at the stand-in again.
     */
    fun <T> answering(status: Int, body: String, contentType: String = "application/json", block: () -> T): T {
        // Port 0 takes any free port; the handler ignores path and method and always answers with
        // the given status and body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", contentType)
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // The field is written by reflection with a null receiver, so it must be static; finally
        // restores the earlier value even when block throws.
        val baseUrl = AppUrls::class.java.getDeclaredField("baseUrl").apply { isAccessible = true }
        val stub = AppUrls.baseUrl
        baseUrl.set(null, "http://127.0.0.1:${server.address.port}/")
        try {
            return block()
        } finally {
            baseUrl.set(null, stub)
            server.stop(0)
        }
    }

    /** The view drawn as the display draws it (with NATIVE graphics). */
    fun snapshot(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    fun show(activity: Activity, step: Int) {
        val name = activity.javaClass.simpleName
        println("=== ${BuildConfig.FLAVOR}: $name")
        texts(activity).forEach { println("  $it") }
        val view = activity.window.decorView
        // A window that is not yet laid out has zero size, which createBitmap rejects, so such a
        // screen has its texts printed but gets no screenshot.
        if (view.width > 0 && view.height > 0) {
            val bitmap = snapshot(view)
            // Each file name holds the build flavor, the step and the activity, so flavors and
            // repeated activities do not overwrite each other's images.
            val file = File("target/screenshots/${BuildConfig.FLAVOR}-$step-$name.png")
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  screenshot: ${file.path}")
        }
    }
}
