package com.calbevo

import androidx.startup.InitializationProvider
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric

/**
 * The app as Robolectric hosts it: Robolectric creates no manifest providers, so this first
 * creates the ones the manifest declares (Firebase, androidx-startup), as a device does before
 * Application.onCreate, then runs CalbevoApplication.onCreate whole.
 */
class HostApplication : CalbevoApplication() {
    override fun onCreate() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.aidmed.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.aidmed.androidx-startup")
        super.onCreate()
    }
}
