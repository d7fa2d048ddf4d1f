/*
 * Test application that tracks every activity from creation to destruction, so a test's leftover
 * screens can be torn down. onCreate prepares clock-driven frames and the manifest's providers,
 * registers the tracker, and only then runs the app's own startup. onTerminate destroys whatever
 * is still tracked, newest first, drains the main looper, and only then lets the base class end.
 */
package com.calbevo

import android.app.Activity
import android.os.Bundle
import androidx.startup.InitializationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/**
 * The app as Robolectric hosts it: Robolectric creates no manifest providers, so this first
 * creates the ones the manifest declares (Firebase, androidx-startup), as a device does before
 * Application.onCreate, then runs CalbevoApplication.onCreate whole, with the app pointed at the
 * server stand-in. Frames are drawn only as
 * the clock advances (16 ms each), so screens with endless animations still settle.
 */
class HostApplication : CalbevoApplication() {
    /**
     * Activities created and not yet destroyed. Insertion order is kept so onTerminate can walk
     * them newest first.
     */
    private val open = LinkedHashSet<Activity>()

    override fun onCreate() {
        AppStart.stub // the app reads its server address once: point it at the stand-in first
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.aidmed.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.aidmed.androidx-startup")
        // Registered before super.onCreate, so the tracker is in place before any of the app's own
        // startup runs.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { open.add(activity) }
            override fun onActivityDestroyed(activity: Activity) { open.remove(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        })
        super.onCreate()
    }

    /**
     * Robolectric ends each test here. The screens a test left open are destroyed as the system
     * would, so their background work (the pairing's delayed scan) stops before the next test.
     */
    override fun onTerminate() {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Newest first, as a back stack unwinds. runCatching keeps one screen whose destroy throws
        // from stopping the rest.
        open.reversed().forEach { runCatching { instrumentation.callActivityOnDestroy(it) } }
        ShadowLooper.idleMainLooper() // what the screens post as they go runs before Robolectric drops the queue
        super.onTerminate()
    }
}
