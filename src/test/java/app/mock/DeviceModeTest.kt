/*
 * Checks under Robolectric that mock mode feeds every band, cannula and pulse-oximeter signal to
 * its listeners, and that leaving mock mode reports them all disconnected. One anonymous object
 * implements every listener interface and records into seen by signal: running counts for streamed
 * samples and last values for everything else. The test registers it everywhere, starts mocking
 * from the ecg_sample asset, advances the main looper by 61 seconds, then checks exact values and
 * ranges.
 */
package app.mock

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.calbevo.AppStart
import com.calbevo.CalbevoApplication
import com.calbevo.bluetooth.callbacks.StateListener
import com.calbevo.listeners.device.*
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.PulsoxManager
import com.calbevo.managers.PulsoxState
import com.calbevo.sdk.communication.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceModeTest {

    /** The last value of each signal that reached a listener. */
    private val seen = HashMap<String, Any>()

    /**
     * Besides the bluetooth StateListener it implements the managers' StateListener for the pulse
     * oximeter; onStateChanged stores the number for a data state and the state itself otherwise.
     */
    private val listener = object : StateListener, EcgSamplesListener, ValueListener, CountListener,
        IntSamplesListener, ScalarListener, ContactListener, WearChangeListener, WearStateListener,
        RawSamplesListener, StepsListener, ActivityTypeListener, BodyPositionListener, AccelerationListener,
        IndexListener, SoundFeaturesListener, ExerciseListener, ActionListener, com.calbevo.managers.StateListener {
        override fun onReady() { seen["connected"] = true }
        override fun onError() { seen["connected"] = false }
        // ECG counts samples and respiration counts calls, both as running totals, so the two can
        // be compared afterwards.
        override fun onEcgSamples(samples: FloatArray, timestamp: Long) { seen["ecg"] = (seen["ecg"] as Int? ?: 0) + samples.size }
        override fun onValue(value: Float) { seen["respiration"] = (seen["respiration"] as Int? ?: 0) + 1 }
        override fun onRespirationRate(count: Int) { seen["respirationRate"] = count }
        // rr is the mean of this call's samples; the check of 750 to 1000 matches 80 to 60 beats
        // per minute.
        override fun onHeartRate(samples: IntArray, heartRate: Int) { seen["heartRate"] = heartRate; seen["rr"] = samples.average() }
        override fun onTemperature(value: Float) { seen["temperature"] = value }
        override fun onBatteryLevel(batteryLevel: Int, isContact: Boolean) { seen["battery"] = batteryLevel }
        override fun onWearState(wearState: WearState) { seen["wear"] = wearState }
        override fun onPressureWearState(state: WearState) { seen["cannula"] = state }
        override fun onRawSamples(timestamp: Long, samples: ShortArray) { seen["pressure"] = samples.size }
        override fun didReceiveSteps(timestamp: Long, steps: Long) { seen["steps"] = steps }
        override fun onActivityType(activityType: ActivityType) { seen["activity"] = activityType }
        override fun onBodyPosition(x: Float, y: Float, z: Float, position: BodyPosition) { seen["position"] = position }
        override fun onAcceleration(x: Float, y: Float, z: Float) { seen["acceleration"] = z }
        override fun onSoundVolume(volume: Int) { seen["sound"] = volume }
        override fun didReceiveSoundFeatures(calbevo: ICalbevo, features: FloatArray) { seen["soundFeatures"] = features.size }
        override fun onExercise(exercise: Exercise) { seen["exercise"] = exercise }
        override fun onAction() { seen["button"] = true }
        override fun onStateChanged(state: PulsoxState) { seen["pulsox"] = if (state is PulsoxState.DataState) state.value else state }
    }

    /**
     * Advances the paused main looper by the given seconds and runs every task due in that span,
     * so mock data flows without real waiting.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun mockModePlaysTheSampleIntoEveryListener() {
        AppStart.stub   // the app's log may be sent on the way
        val app = ApplicationProvider.getApplicationContext<CalbevoApplication>()
        with(CalbevoManager.getInstance()) {
            addConnectionStatusListener(listener); addEcgListener(listener); addRespirationListener(listener)
            addRespirationRateListener(listener); addHeartRateListener(listener); addTemperatureListener(listener)
            addBatteryStatusListener(listener); addWearStateListener(listener); addPressureWearStateListener(listener)
            addPressureListener(listener); addStepsListener(listener); addActivityTypeListener(listener)
            addOrientationListener(listener); addAccelerometerListener(listener); addSoundVolumeListener(listener)
            addSoundFeaturesListener(listener); addExerciseListener(listener); addUserEventListener(listener)
        }
        PulsoxManager.addListener(listener)

        // As MockManagerDialog confirms it: pulse oximeter, band and nasal cannula mocked.
        DeviceMode.startMocking(app.assets.open("ecg_sample"), true, true, true)
        // The ranges below assume this span; the ECG total must land between 30000 and 30550
        // samples, so changing the wait moves it.
        idle(61)
        // Mocking must swap the manager's device for FakeCalbevo; the check is for identity, not
        // equality.
        assertSame(FakeCalbevo, CalbevoManager.getInstance().calbevo)
        val exact = mapOf("connected" to true, "battery" to 99, "wear" to WearState.placedProperly,
            "cannula" to WearState.placedProperly, "pressure" to 50, "activity" to ActivityType.STILL,
            "position" to BodyPosition.back, "soundFeatures" to 14, "exercise" to Exercise.squat, "button" to true)
        // Only the keys listed in exact are compared; signals with varying values are checked by
        // range below.
        assertEquals(exact, seen.filterKeys { it in exact })
        assertTrue(seen["ecg"] as Int in 30000..30550)
        // One respiration value is expected per ECG sample.
        assertEquals(seen["ecg"], seen["respiration"])
        assertTrue(seen["heartRate"] as Int in 60..80)
        assertTrue(seen["rr"] as Double in 750.0..1000.0)
        assertTrue(seen["respirationRate"] as Int in 10..25)
        assertTrue(seen["temperature"] as Float in 33.8f..34.2f)
        assertTrue(seen.keys.containsAll(listOf("steps", "acceleration", "sound")))
        assertTrue(seen["pulsox"] as Int in 96..98)

        // Mock mode off: the band, the cannula and the pulse oximeter disconnect.
        DeviceMode.reset()
        idle(1)
        // seen still holds the earlier values, so these checks pass only if each disconnect
        // callback overwrote its entry within that one second.
        assertEquals(false, seen["connected"])
        assertEquals(WearState.detached, seen["wear"])
        assertEquals(WearState.detached, seen["cannula"])
        assertSame(PulsoxState.DisconnectedState, seen["pulsox"])
        // Removed so that the shared PulsoxManager object stops calling this listener in later
        // tests.
        PulsoxManager.removeListener(listener)
    }
}
