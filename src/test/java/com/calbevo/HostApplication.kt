package com.calbevo

import androidx.startup.InitializationProvider
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The app as Robolectric hosts it: Robolectric creates no manifest providers, so this first
 * creates the ones the manifest declares (Firebase, androidx-startup), as a device does before
 * Application.onCreate, then runs CalbevoApplication.onCreate whole, with the app pointed at the
 * server stand-in. Frames are drawn only as
 * the clock advances (16 ms each), so screens with endless animations still settle.
 */
class HostApplication : CalbevoApplication() {
    override fun onCreate() {
        AppStart.stub // the app reads its server address once: point it at the stand-in first
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.aidmed.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.aidmed.androidx-startup")
        super.onCreate()
    }
}
