/*
 * Keeps an application context set by init and uses it for everything else, so without init every
 * message and alert is silently dropped. Toasts are posted to the main looper, so showMessage may
 * be called from any thread. Alerts share one notification id, so each one replaces the last
 * instead of stacking. As a connection-status listener, onError turns a lost connection into an
 * alert and onReady does nothing.
 */
package com.calbevo.managers

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.aidmed.R
import com.calbevo.bluetooth.callbacks.StateListener

/**
 * User-visible messages: short toasts, and alerts on the measurements service's sound channel.
 * While registered it alerts when the band's connection is lost.
 */
object NotificationHelper : StateListener {
    private const val NOTIFICATION_ID = 35777
    /**
     * Null until init; the early returns below turn every call into a no-op until then.
     */
    private var context: Context? = null
    private val handler = Handler(Looper.getMainLooper())

    fun init(context: Context) {
        this.context = context
    }

    fun showMessage(text: String) {
        val context = context ?: return
        handler.post { Toast.makeText(context, text, Toast.LENGTH_LONG).show() }
    }

    @SuppressLint("MissingPermission")
    fun sendNotification(text: String) {
        val context = context ?: return
        val notification = NotificationCompat.Builder(context, "calbevo_channel_with_sound")
            .setContentTitle(context.getText(R.string.calbevo))
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_notification_small_icon)
            .setAutoCancel(true)
            .build()
        val manager = NotificationManagerCompat.from(context)
        // When the user has turned off the app's notifications, nothing is posted and no error is
        // raised.
        if (manager.areNotificationsEnabled()) manager.notify(NOTIFICATION_ID, notification)
    }

    fun registerListener(listener: StateListener) {
        CalbevoManager.getInstance().addConnectionStatusListener(listener)
    }

    fun unregisterListener(listener: StateListener) {
        CalbevoManager.getInstance().removeConnectionStatusListener(listener)
    }

    override fun onReady() {}

    override fun onError() {
        context?.let { sendNotification(it.getString(R.string.not_connected)) }
    }
}
