/*
 * Defines a MeasurementCollector extension that sends the device connection flag as a broadcast
 * every second until its coroutine is cancelled.
 */
package com.calbevo.services.measurements

import android.content.Intent

import com.calbevo.managers.CalbevoManager

import kotlinx.coroutines.delay

/**
 * Broadcasts the current Calbevo connection state once per second.
 */
suspend fun MeasurementCollector.broadcastCalbevoState() {
    while (true) {
        // With no service set the send is skipped, but the one-second delay still runs.
        service?.apply {
            sendBroadcast(Intent().apply {
                action = "com.calbevo.api.CALBEVO_STATE"
                putExtra("is_calbevo_connected", CalbevoManager.getInstance().isConnected)
            })
        }

        delay(1000L)
    }
}
