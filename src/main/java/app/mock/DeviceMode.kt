/*
 * Fakes a connected band, pulse oximeter and pressure sensor by replaying a recorded ECG and
 * respiration trace. startMocking parses the trace on the calling thread, then posts the rest to
 * the main handler. There it resets the play state, calls applyFlags and starts the player
 * runnable. The player calls play every 100 ms and reposts itself until ecg is null, which stop
 * sets for reset and release. applyFlags alone connects or disconnects devices, comparing the
 * stored flags and the playing trace with what it already announced. Mutable state is touched only
 * on the main thread, except that ecg is also read elsewhere.
 */
package app.mock

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.calbevo.CalbevoApplication
import com.calbevo.log.AppLogger
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.PulsoxManager
import com.calbevo.sdk.communication.ActivityType
import com.calbevo.sdk.communication.BodyPosition
import com.calbevo.sdk.communication.Exercise
import com.calbevo.sdk.communication.WearState
import java.io.InputStream

/**
 * The app's mock device mode: the band's stand-in. The Aidmed (band), Pulsox and Pressure flags
 * persist in the "mock_settings" preferences that MockManagerDialog writes. While a sample plays,
 * FakeCalbevo is the connected band and the sample ("ecg_sample" asset: one line per sample at
 * 500 Hz, the ECG value in mV and the respiration value, separated by white space) is played in
 * real time into the same CalbevoManager calls that a real band's decoded packets reach.
 * Every device call runs on the main thread, like the real band's.
 */
object DeviceMode {
    private const val ASSET = "ecg_sample"
    private const val SAMPLE_RATE = 500
    private const val TICK_MS = 100L
    /**
     * 50 samples every 100 ms is 500 per second, matching SAMPLE_RATE, so the trace plays at its
     * recorded speed; changing one of the three alone changes the speed or the derived rates.
     */
    private const val TICK_SAMPLES = 50
    private const val R_PEAK_THRESHOLD = 0.6f

    /**
     * Every state change and device call is posted here, so the fields below are only written on
     * the main thread and need no locking.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Volatile because isEcgMocked and connectMockedBand may read it off the main thread; null
     * means nothing is playing.
     */
    @Volatile
    private var ecg: FloatArray? = null
    private var respiration = FloatArray(0)
    private var position = 0
    private var tick = 0
    /**
     * -1 means no crossing has been seen yet: counting starts at the first crossing, so the first
     * interval reported is a whole one and not the part before it.
     */
    private var samplesSinceBeat = -1
    private var samplesSinceBreath = -1
    /**
     * RR intervals in milliseconds found since the last one-second report.
     */
    private val rrIntervals = ArrayList<Int>()
    /**
     * Survives restarts of the trace and only goes down, one point a minute.
     */
    private var batteryLevel = 100

    /** Wall-clock time less uptime when the sample started: the stamps follow the clock the ticks are played on. */
    private var clockOffset = 0L
    /**
     * What applyFlags has already announced, so each attach or detach is sent once and not on
     * every call.
     */
    private var pressureOn = false
    private var pulsoxOn = false

    /** Set by reset and release: the sample is not played again until startMocking. */
    private var stopped = false

    /**
     * Null without an app context; then every flag reads false and writes are dropped.
     */
    private val prefs: SharedPreferences?
        get() = CalbevoApplication.appContext?.getSharedPreferences("mock_settings", Context.MODE_PRIVATE)

    /** True while a sample plays, that is while mock mode is on. */
    fun isEcgMocked(): Boolean = ecg != null

    fun isAidmedMocked(): Boolean = prefs?.getBoolean("Aidmed", false) ?: false

    fun isPulsoxMocked(): Boolean = prefs?.getBoolean("Pulsox", false) ?: false

    fun isPressureMocked(): Boolean = prefs?.getBoolean("Pressure", false) ?: false

    fun setAidmedMocked(mocked: Boolean) = save("Aidmed", mocked)

    fun setPulsoxMocked(mocked: Boolean) = save("Pulsox", mocked)

    fun setPressureMocked(mocked: Boolean) = save("Pressure", mocked)

    /**
     * SharedPreferences.apply updates the in-memory values at once, so the posted applyFlags
     * already reads the new flag.
     */
    private fun save(key: String, mocked: Boolean) {
        prefs?.edit()?.putBoolean(key, mocked)?.apply()
        handler.post { applyFlags() }
    }

    /** Stops the playing sample and disconnects the mocked devices; the stored flags are kept. */
    fun reset() {
        handler.post { stop() }
    }

    fun release() {
        handler.post { stop() }
    }

    /**
     * Reads the whole sample, stores the flags and plays the sample in a loop from its start,
     * connecting the mocked devices.
     */
    fun startMocking(stream: InputStream, pulsox: Boolean, aidmed: Boolean, pressure: Boolean) {
        // Parsed on the caller's thread before anything changes: a non-numeric token makes toFloat
        // throw NumberFormatException and leaves the state and flags untouched. A line such as
        // "0.12 -0.3" gives ECG 0.12 and respiration -0.3; a line with one value gets respiration
        // 0.
        val rows = stream.bufferedReader().use { it.readLines() }
            .filter { it.isNotBlank() }
            .map { line -> line.trim().split(Regex("\\s+")).map { it.toFloat() } }
        val ecgValues = FloatArray(rows.size) { rows[it][0] }
        val respirationValues = FloatArray(rows.size) { rows[it].getOrElse(1) { 0f } }
        AppLogger.log("DeviceMode startMocking: ${rows.size} samples, pulsox: $pulsox, aidmed: $aidmed, pressure: $pressure")

        prefs?.edit()?.putBoolean("Pulsox", pulsox)?.putBoolean("Aidmed", aidmed)
            ?.putBoolean("Pressure", pressure)?.apply()

        // Removing the pending player first keeps a single loop; two loops would each advance
        // position and play the trace at twice its speed.
        handler.post {
            handler.removeCallbacks(player)
            stopped = false
            respiration = respirationValues
            position = 0
            tick = 0
            clockOffset = System.currentTimeMillis() - SystemClock.uptimeMillis()
            samplesSinceBeat = -1
            samplesSinceBreath = -1
            rrIntervals.clear()
            // Assigned after the state it depends on. An empty trace leaves ecg null, so
            // applyFlags disconnects everything and the player returns without reposting.
            ecg = ecgValues.takeIf { it.isNotEmpty() }
            applyFlags()
            handler.postDelayed(player, TICK_MS)
        }
    }

    /**
     * Called where the core looks for a band. With the band mocked, FakeCalbevo is connected
     * instead of scanning; after a restart of the app the stored mock mode starts playing again.
     */
    fun connectMockedBand(): Boolean {
        // Only a call made while nothing plays, nothing was stopped and the stored band flag is
        // set loads the asset, as after a process start. It returns true so the caller does not
        // scan, even though playback begins later on the main thread.
        if (ecg == null && !stopped && isAidmedMocked()) {
            CalbevoApplication.appContext?.assets?.open(ASSET)?.let {
                startMocking(it, isPulsoxMocked(), true, isPressureMocked())
            }
            return true
        }
        // While playing, the band flag decides. After reset or release, stopped blocks the branch
        // above and false is returned.
        if (ecg == null || !isAidmedMocked()) return false
        handler.post { applyFlags() }
        return true
    }

    /**
     * With ecg null, applyFlags wants neither band nor pulsox and disconnects both.
     */
    private fun stop() {
        stopped = true
        handler.removeCallbacks(player)
        ecg = null
        applyFlags()
    }

    /** Connects or disconnects each mocked device to match the flags and the playing sample. */
    private fun applyFlags() {
        val manager = CalbevoManager.getInstance()
        // The band needs a playing trace and its flag; pressure also needs the band, so turning
        // the band off takes pressure with it.
        val band = ecg != null && isAidmedMocked()
        val pressure = band && isPressureMocked()

        // Order matters: pressure is detached before the band disconnects and attached only once
        // the fake band is the manager's band.
        if (!pressure && pressureOn) {
            pressureOn = false
            FakeCalbevo.getInternalDelegate()?.pressureWearStateDidChange(FakeCalbevo, WearState.detached)
        }
        // Connects only when the manager has no band, so a connected band that is not FakeCalbevo
        // is left alone.
        if (band && manager.calbevo == null) {
            // A fresh connection clears pressureOn so the pressure attach below runs again in this
            // same call.
            pressureOn = false
            manager.didConnectCalbevo(FakeCalbevo)
            manager.didReceiveBatteryLevel(FakeCalbevo, batteryLevel)
            manager.wearStateDidChange(FakeCalbevo, WearState.placedProperly)
        } else if (!band && manager.calbevo === FakeCalbevo) {
            manager.wearStateDidChange(FakeCalbevo, WearState.detached)
            manager.didDisconnectCalbevo(FakeCalbevo)
        }
        if (pressure && !pressureOn && manager.calbevo === FakeCalbevo) {
            pressureOn = true
            FakeCalbevo.getInternalDelegate()?.pressureWearStateDidChange(FakeCalbevo, WearState.placedProperly)
        }

        val pulsox = ecg != null && isPulsoxMocked()
        // Only a change of state calls PulsoxManager, so repeated applyFlags calls do not
        // reconnect it.
        if (pulsox != pulsoxOn) {
            pulsoxOn = pulsox
            if (pulsox) PulsoxManager.onConnected() else PulsoxManager.disconnect()
        }
    }

    private val player = object : Runnable {
        override fun run() {
            // Reading ecg into a local ends the loop once stop or an empty trace sets it to null,
            // because no further post is made.
            val ecg = ecg ?: return
            play(ecg)
            handler.postDelayed(this, TICK_MS)
        }
    }

    /**
     * Plays one tick (100 ms) of the sample, with the slower signals once a second or less: an
     * exercise every minute and one press of the band's button a minute after the start.
     */
    private fun play(ecg: FloatArray) {
        val manager = CalbevoManager.getInstance()
        // When another band or none is connected, nothing is sent for the band, but position, tick
        // and the beat and breath counters still advance.
        val band = manager.calbevo === FakeCalbevo
        val now = clockOffset + SystemClock.uptimeMillis()
        // Indices wrap around the trace: with 120 samples and position 100 they are 100 to 119
        // then 0 to 29, and position becomes 30.
        val indices = IntArray(TICK_SAMPLES) { (position + it) % ecg.size }
        position = (position + TICK_SAMPLES) % ecg.size
        tick++

        if (band) {
            manager.didReceiveECG(FakeCalbevo, now, FloatArray(TICK_SAMPLES) { ecg[indices[it]] })
            manager.didReceiveRespiration(FakeCalbevo, now, FloatArray(TICK_SAMPLES) { respiration[indices[it]] })
            // Pressure is respiration scaled by 1000 and truncated, e.g. 0.2567 becomes 256.
            if (pressureOn) {
                FakeCalbevo.getInternalDelegate()?.didReceivePressure(FakeCalbevo, now,
                    IntArray(TICK_SAMPLES) { (respiration[indices[it]] * 1000).toInt() })
            }
        }

        // R peaks (rising through the threshold) give the RR intervals; breaths (respiration
        // rising through zero) give the respiration rate.
        for (i in indices) {
            // The sample before index 0 is the last one, so a crossing at the loop seam is still
            // found.
            val previous = if (i == 0) ecg.size - 1 else i - 1
            if (samplesSinceBeat >= 0) samplesSinceBeat++
            if (samplesSinceBreath >= 0) samplesSinceBreath++
            if (ecg[previous] < R_PEAK_THRESHOLD && ecg[i] >= R_PEAK_THRESHOLD) {
                // An interval of 400 samples is 400 * 1000 / 500 = 800 ms.
                if (samplesSinceBeat > 0) rrIntervals.add(samplesSinceBeat * 1000 / SAMPLE_RATE)
                samplesSinceBeat = 0
            }
            if (respiration[previous] < 0f && respiration[i] >= 0f) {
                // A breath every 2000 samples gives 60 * 500 / 2000 = 15 per minute; the rate is
                // only sent while the band is connected.
                if (samplesSinceBreath > 0 && band) {
                    manager.didReceiveRespirationRate(FakeCalbevo, now, 60 * SAMPLE_RATE / samplesSinceBreath)
                }
                samplesSinceBreath = 0
            }
        }

        // The respiration value at the start of this tick sways orientation and accelerometer with
        // breathing, e.g. 0.3 gives an orientation of 5.3.
        val breath = respiration[indices[0]]
        // Once a second (every tenth tick): intervals of 800 and 820 average 810 ms, giving 60000
        // / 810 = 74 beats per minute, sent with the intervals themselves.
        if (tick % 10 == 0) {
            if (band) {
                if (rrIntervals.isNotEmpty()) {
                    manager.didReceiveHeartRate(FakeCalbevo, now, rrIntervals.toIntArray(),
                        (60000 / rrIntervals.average()).toInt())
                }
                manager.didReceiveOrientation(FakeCalbevo, now, 5f + breath, 0.5f, 90f, BodyPosition.back)
                manager.didReceiveAccelerometer(FakeCalbevo, now, 0.01f, 0.02f * breath, 0.98f)
                // Volume steps 31, 32, 33, 34, 30 over successive seconds.
                manager.didReceiveSoundVolume(FakeCalbevo, now, 30 + tick / 10 % 5)
            }
            // Cleared even without the band, so intervals never carry over into a later second.
            rrIntervals.clear()
            // Saturation steps 98, 97, 96 as tick / 50 % 3 goes 0, 1, 2, changing every five
            // seconds and repeating every 15 s.
            if (pulsoxOn) PulsoxManager.onDataReceived(98 - tick / 50 % 3, 0)
        }
        // Every 10 s: skin temperature cycles 33.9, 34.0, 34.1, 33.8 as tick / 100 % 4 goes 1, 2,
        // 3, 0.
        if (band && tick % 100 == 0) {
            manager.didReceiveSkinTemperature(FakeCalbevo, now, 33.8f + 0.1f * (tick / 100 % 4))
            manager.didReceiveSteps(FakeCalbevo, now, 0L)
            manager.didReceiveActivity(FakeCalbevo, now, ActivityType.STILL)
            // One record of the 14 sound features (SoundFeatureType order).
            FakeCalbevo.getInternalDelegate()?.didReceiveSoundFeatures(FakeCalbevo, floatArrayOf(0.12f, 0.1f, 0.03f,
                0.4f, 1.6f, 3.1f, 0f, 0.08f, 0.25f, 0.02f, 0.015f, 0.01f, 0.006f, 0.004f))
        }
        // Every minute: battery goes from 100 to 99 on the first and stops falling at 5.
        if (band && tick % 600 == 0) {
            batteryLevel = maxOf(5, batteryLevel - 1)
            manager.didReceiveBatteryLevel(FakeCalbevo, batteryLevel)
            manager.didDetectExercise(FakeCalbevo, Exercise.squat)
            // The band's button, pressed once a minute after the sample starts playing.
            if (tick == 600) manager.didDetectUserEvent()
        }
    }
}
