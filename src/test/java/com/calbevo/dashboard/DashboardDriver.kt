/*
 * Top-level helpers shared by the dashboard and pairing tests. They find text and clickable nodes
 * by walking the Compose semantics nodes in every root view that WindowManagerGlobal tracks, so
 * dialogs count as well as the activity, and they act through semantics actions. until()
 * alternates settling and drawing, because some layout happens only on draw. Sessions are written
 * to VitalsRecord's database and pushed by the app's own SynchronizationManager. close() ends the
 * band, the activity and the windows so the next test starts clean.
 */
package com.calbevo.dashboard

// Drives the dashboard as a user would, on every window (the activity's and its dialogs').

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.TextLayoutResult
import app.mock.DeviceMode
import app.mock.FakeCalbevo
import com.calbevo.AppStart
import com.calbevo.CalbevoApplication
import com.calbevo.database.SessionUploadBuilder
import com.calbevo.managers.*
import com.calbevo.models.VitalsRecord
import com.calbevo.network.models.TemperatureSession
import com.calbevo.sdk.communication.ICalbevo
import com.calbevo.ui.Screen
import com.calbevo.upload.FileSessionUploader
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.sql.Timestamp
import java.util.Calendar

/**
 * The Robolectric application, cast to the app's own class for its preferences, resources and
 * assets.
 */
internal val app get() = RuntimeEnvironment.getApplication() as CalbevoApplication

/**
 * All window roots in the order the window manager lists them; names whose root view is gone are
 * dropped. Later entries are taken as windows on top.
 */
private fun roots(): List<View> = WindowManagerGlobal.getInstance().let { w -> w.viewRootNames.mapNotNull { w.getRootView(it) } }

/**
 * Collects nodes depth-first, parent before children, window by window. tap() and figure() rely on
 * this order to find the topmost or the preceding text.
 */
private fun nodes(windows: List<View> = roots()): List<SemanticsNode> {
    val out = ArrayList<SemanticsNode>()
    fun walk(n: SemanticsNode) { out.add(n); n.children.forEach(::walk) }
    fun walk(v: View) {
        // Unmerged, so a button's label is its own node with its own text instead of being folded
        // into the button.
        if (v is RootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
        // Plain view groups are searched so Compose roots nested inside Android views are found
        // too.
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    windows.forEach(::walk)
    return out
}

/**
 * Joins the node's own text parts with spaces, or returns empty when it has none.
 */
private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString(" ") { it.text }

/**
 * The node's text plus that of all its descendants, with no separator. icons() uses it to tell
 * text-less buttons apart.
 */
private fun SemanticsNode.allText(): String = text() + children.joinToString("") { it.allText() }

/**
 * Blank texts are dropped, so the neighbours figure() looks at are real labels.
 */
internal fun texts() = nodes().map { it.text() }.filter { it.isNotBlank() }

/**
 * Matches a node's whole text exactly, not a substring.
 */
internal fun shows(text: String) = text in texts()

/** The colour this text is drawn in, and the colour just after its end in its window: the background it stands on. */
internal fun textAndBackground(text: String): Pair<Color, Color> {
    // The last root holding this text, which is the topmost window showing it.
    val window = roots().last { root -> nodes(listOf(root)).any { it.text() == text } }
    val bitmap = AppStart.snapshot(window) // lays the window out, as the display does when it draws
    val node = nodes(listOf(window)).first { it.text() == text }
    val layouts = ArrayList<TextLayoutResult>()
    // The text layout result supplies the colour from the style the text was laid out with.
    node.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
    val bounds = node.boundsInWindow
    // The background is sampled 8 px right of the text, at its vertical centre. That point must
    // lie inside the bitmap, or getPixel throws.
    return layouts.first().layoutInput.style.color to Color(bitmap.getPixel(bounds.right.toInt() + 8, bounds.center.y.toInt()))
}

internal fun click(node: SemanticsNode) {
    node.config[SemanticsActions.OnClick].action!!.invoke()
    // Settling after the action lets the effects of the click land before the caller checks them.
    AppStart.settle()
}

/** Taps the clickable node holding this text, in the topmost window showing it. */
internal fun tap(text: String) {
    // lastOrNull picks the match in the topmost window. A missing text fails with every text on
    // screen in the message.
    var node: SemanticsNode? = nodes().lastOrNull { it.text() == text } ?: throw AssertionError("no \"$text\" on ${texts()}")
    // Climbs to the nearest clickable ancestor, because the text is usually a child of the button.
    // If no ancestor is clickable, the !! below throws.
    while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
    click(node!!)
}

/** The buttons without text: the app bar's profile, add workout and device, then the components' settings. */
internal fun icons() = nodes().filter { SemanticsActions.OnClick in it.config && it.allText().isBlank() }

/** Draws the windows as the display does: Compose lays out its Android views (the day pager) when it draws. */
private fun draw() = roots().filter { it.width > 0 && it.height > 0 }
    .forEach { AppStart.snapshot(it) }

internal fun until(what: String, condition: () -> Boolean) {
    // The condition is checked before each round, so one already met returns at once. After 40
    // rounds of settling and drawing the test fails and lists every shown text.
    repeat(40) { if (condition()) return; AppStart.settle(); draw() }
    fail("timed out waiting for $what on ${texts()}")
}

/** A new account on the stand-in server, logged in; returns its e-mail. */
internal fun logIn(): String {
    val (email, token) = Screen.newUser("dashboard", "secret1", logIn = true)
    AuthManager.getInstance().saveEmail(email)
    AuthManager.getInstance().saveToken(token)
    return email
}

/**
 * Stores ten minutes of today as the band's recording does (MeasurementCollector): pulse 100, 120,
 * 140; respiration rate 14, 16; HRV 40, 50; skin temperature 33.5, 34.5 °C; ECG.
 */
internal fun saveSession(email: String, minute: Int = 1) {
    // Today at 00:mm:00 local time, keeping the current milliseconds because only hour, minute and
    // second are set. For example, minute 20 gives 00:20:00.xxx.
    val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0) }.timeInMillis
    VitalsRecord.getDatabase()!!.saveMeasurement(email, SessionUploadBuilder().apply {
        // 5000 samples of 0.1, from offset 0 with length 5000.
        setCompressedEcg(FloatArray(5000) { 0.1f }, 0, 5000)
        setHeartRateJson(intArrayOf(100, 120, 140))
        setRespirationRateJson(intArrayOf(14, 16))
        setHeartRateVariabilityJson(intArrayOf(40, 50))
        setTemperatureJson(listOf(33.5f, 34.5f).map { t -> TemperatureSession().apply { `object` = t } })
        setStartTime(Timestamp(start))
        // 600 000 ms after the start, giving the ten minutes the doc comment describes.
        setEndTime(Timestamp(start + 600_000))
    })
}

/** The app's synchronization, as the measurement service starts it, sends the stored sessions. */
internal fun synchronize() {
    // Initialization comes first so the tick has a timer and an uploader to work with.
    SynchronizationManager.getInstance().initialize(PeriodicTimer(), FileSessionUploader(app))
    SynchronizationManager.getInstance().requestTick()
}

internal fun uploadSession(email: String) {
    saveSession(email)
    synchronize()
    // Done when no unsynchronized measurement is left for this e-mail. The query's other
    // arguments, including the limit 10, are passed as they stand.
    until("the upload") { VitalsRecord.getDatabase()!!.getUnsynchronizedMeasurements(email, false, null, null, 10).isEmpty() }
}

internal fun startDashboard(): ActivityController<DashboardActivity> =
    Robolectric.buildActivity(DashboardActivity::class.java).setup().also { AppStart.settle(); draw() }

private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

/** What pairing needs: the permissions granted, Bluetooth and location on. */
internal fun allowBluetooth() {
    shadowOf(app).grantPermissions(*permissions)
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    shadowOf(app.getSystemService(LocationManager::class.java)).apply {
        setLocationEnabled(true)
        setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }
}

internal fun denyPermissions() = shadowOf(app).denyPermissions(*permissions)

/**
 * Leaves no band connected and no screen drawing: with the windows' views detached their compositions
 * end, and the frame they asked for runs now, not never (Compose keeps its frame dispatcher across tests).
 */
internal fun close(dashboard: ActivityController<DashboardActivity>?) {
    // Order matters here. The mock stops and its pending work runs, then any connected band is
    // reported gone, then the activity is destroyed. Only after that are the windows' views
    // removed, and a last settle runs the frame they asked for.
    DeviceMode.reset()
    AppStart.settle()
    CalbevoManager.getInstance().calbevo?.let { CalbevoManager.getInstance().didDisconnectCalbevo(it) }
    dashboard?.pause()?.stop()?.destroy()
    roots().forEach { (it as? ViewGroup)?.removeAllViews() }
    AppStart.settle()
}

/** A band with this firmware that reports its own disconnect, as the SDK's Calbevo does. */
internal class Band(private val firmware: String) : ICalbevo by FakeCalbevo {
    override fun getFirmwareRevision() = firmware
    /**
     * Reports the disconnect to the manager straight away, the same way didConnectCalbevo reports
     * the connection in the tests.
     */
    override fun disconnect() = CalbevoManager.getInstance().didDisconnectCalbevo(this)
}
