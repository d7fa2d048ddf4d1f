/*
 * Lets Java callers reach these top-level functions as static methods of ActivityUtils. The
 * fragment is added with a plain commit, which is asynchronous, so it is in the container only
 * after the manager runs its pending transactions. The network check returns false when no
 * connectivity service is returned.
 */
@file:JvmName("ActivityUtils")

package com.calbevo.ui

import android.content.Context
import android.net.ConnectivityManager
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Adds the fragment into the container with the given id.
 */
fun addFragmentToActivity(fragmentManager: FragmentManager, fragment: Fragment, @IdRes frameId: Int) {
    fragmentManager.beginTransaction().add(frameId, fragment).commit()
}

/**
 * True while the active network is connected.
 */
@Suppress("DEPRECATION")
fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return false
    return connectivityManager.activeNetworkInfo?.isConnected == true
}
