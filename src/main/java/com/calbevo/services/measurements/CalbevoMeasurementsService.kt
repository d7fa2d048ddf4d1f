/*
 * Runs as a foreground service that keeps one ongoing notification in step with the device's
 * connection and wear state, workout ticks and sync progress. onStartCommand does its setup only
 * on the first call. It builds the notification on a silent channel, sets the companion
 * updateCallback, registers with WorkoutManager, CalbevoSynchronizer and LocationTracker, and
 * starts the shared MeasurementCollector, which receives this service through setService. The
 * public show* methods rewrite the text, some after a 500 ms delay, and may post once with sound
 * through refreshNotificationSound. onTaskRemoved and onDestroy undo the registrations, release
 * the shared examinationViewModel and cancel the notification one second later.
 */
package com.calbevo.services.measurements

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.media.RingtoneManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager

import com.calbevo.activities.splash.SplashActivity
import com.calbevo.activities.workout.WorkoutActivity
import com.calbevo.covid19.examination.ExaminationActivity
import com.calbevo.covid19.examination.ExaminationViewModel
import com.calbevo.log.AppLogger
import com.calbevo.log.FileLogger
import com.calbevo.log.TimeFormatter
import com.calbevo.managers.CalbevoBluetoothManager
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.CalbevoSynchronizer
import com.calbevo.managers.AuthManager
import com.calbevo.managers.LocationTracker
import com.calbevo.managers.NotificationHelper
import com.calbevo.managers.PeriodicTimer
import com.calbevo.managers.SynchronizationManager
import com.calbevo.managers.WorkoutManager
import com.calbevo.sdk.communication.SyncState
import com.calbevo.upload.FileSessionUploader
import com.aidmed.R

class CalbevoMeasurementsService : Service(), CalbevoSynchronizer.ProgressListener,
    WorkoutManager.WorkoutCallback {

    /**
     * Set only at the end of a successful onStartCommand and never reset, so later start requests
     * return at once without registering listeners twice.
     */
    private var started = false
    /**
     * LocalBinder declares no members, so binding gives a client only a handle to this service.
     */
    private val binder = LocalBinder()

    /**
     * Bound to the main looper, so delayed notification updates and NotificationCanceller run on
     * the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Null until onStartCommand; every use goes through ?., so notification calls made before
     * start do nothing.
     */
    private var notificationManager: NotificationManager? = null
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var soundUri: Uri? = null

    /**
     * Android vibration pattern: wait 0 ms, then vibrate for 100 ms.
     */
    private val vibrationPattern = longArrayOf(0, 100)

    /**
     * Holds the shared MeasurementCollector.instance from onStartCommand until teardown drops it.
     */
    private var collector: MeasurementCollector? = null


    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * Called when the app's task is removed. stopSelf normally leads to onDestroy, which repeats
     * most of these steps, so each step must tolerate running twice.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)

        // The workout is stopped before its listener and location callback are removed.
        WorkoutManager.stopWorkout(null)
        WorkoutManager.removeListener(this)
        LocationTracker.removeCallback(WorkoutManager)
        LocationTracker.stop(this)

        (CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")).close()
        // Unlike onDestroy, the collector also gets onError here before the reference is dropped.
        collector?.stop()
        collector?.onError()
        collector = null

        // A device that is still known is reported as disconnected, so CalbevoManager does not
        // keep a connected state after the task is gone.
        val detectedCalbevo = CalbevoManager.getInstance().calbevo

        if (detectedCalbevo != null) {
            CalbevoManager.getInstance().didDisconnectCalbevo(detectedCalbevo)
        }

        NotificationHelper.unregisterListener(NotificationHelper)

        AppLogger.log("removeExaminationViewModel")
        // Releases the shared view model, as clearExaminationViewModel does, so it does not
        // outlive the service.
        examinationViewModel?.release()
        examinationViewModel = null

        // Runs after the 500 ms delayed updates from showNotConnected, showWearCalbevo and a failed
        // sync, so a notification they post after stopForeground is still removed.
        handler.postDelayed(NotificationCanceller(this), 1000)
        stopForeground(true)
        stopSelf()
    }

    inner class LocalBinder: Binder()

    /**
     * Removes the foreground notification once run.
     */
    private class NotificationCanceller(private val service: CalbevoMeasurementsService): Runnable {

        /**
         * Cancels by the same NOTIFICATION_ID that startForeground and every notify call use.
         */
        override fun run() {
            service.notificationManager?.cancel(NOTIFICATION_ID)
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // Cleared first so the companion no longer holds a lambda that refers to this destroyed
        // service.
        updateCallback = null

        collector?.stop()
        collector = null

        AppLogger.log("removeExaminationViewModel")
        examinationViewModel?.release()
        examinationViewModel = null

        WorkoutManager.removeListener(this)
        // Only this path detaches the sync progress listener; onTaskRemoved leaves it set.
        CalbevoSynchronizer.setProgressListener(null)
        WorkoutManager.stopWorkout(null)
        LocationTracker.removeCallback(WorkoutManager)
        LocationTracker.stop(this)
        // Stops any pending synchronization started through SynchronizationManager.initialize.
        SynchronizationManager.getInstance().cancelScheduled()
        (CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")).close()

        AppLogger.log("####### CalbevoMeasurementsService::onDestroy() #######")
        FileLogger.rotate()

        // Delayed for the same reason as in onTaskRemoved: a 500 ms update posted just before
        // teardown must not leave a notification behind.
        handler.postDelayed(NotificationCanceller(this), 1000)
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Repeated start requests skip the whole setup below.
        if (started) {
            return START_NOT_STICKY
        }

        // Initialize notification manager
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Connection is checked before touch. For example, a disconnected device shows
        // not_connected whatever isTouching says.
        val text = when {
            !CalbevoManager.getInstance().isConnected -> getText(R.string.not_connected)
            !CalbevoManager.getInstance().isTouching -> getText(R.string.wear_calbevo)
            else -> getText(R.string.calbevo_wear_on)
        }

        // Channels exist only from API 26. A channel's sound and importance are fixed once it is
        // created, so loud and silent posts use two separate channels, chosen per post by channel
        // ID, and the older single channel is deleted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager?.deleteNotificationChannel("calbevo_channel")

            val notificationChannelWithSound = NotificationChannel(
                    "calbevo_channel_with_sound",
                    "Calbevo loud notifications",
                    NotificationManager.IMPORTANCE_HIGH)
            notificationChannelWithSound.vibrationPattern = vibrationPattern
            notificationChannelWithSound.setSound(soundUri, null)
            notificationManager?.createNotificationChannel(notificationChannelWithSound)

            val notificationChannelWithoutSound = NotificationChannel(
                "calbevo_channel_without_sound",
                "Calbevo silent notifications",
                NotificationManager.IMPORTANCE_LOW)
            notificationChannelWithoutSound.setSound(null, null)
            notificationChannelWithoutSound.vibrationPattern = null
            notificationManager?.createNotificationChannel(notificationChannelWithoutSound)
        }

        // Initialize notification
        notificationBuilder = NotificationCompat.Builder(this, "calbevo_channel_without_sound")
        notificationBuilder?.setContentTitle(getText(R.string.calbevo))
        notificationBuilder?.setContentText(text)
        notificationBuilder?.setSmallIcon(R.drawable.ic_notification_small_icon)
        notificationBuilder?.setChannelId("calbevo_channel_without_sound")
        notificationBuilder?.setOngoing(true)

        // Tap target: special mode opens ExaminationActivity. Otherwise a running workout reopens
        // WorkoutActivity, with workoutType expected non-null while isRunning, and the fallback
        // opens SplashActivity as a fresh task. onStopped and onTick make the same choice again.
        val notificationIntent = if (!AuthManager.getInstance().isSpecialMode) {
            if (WorkoutManager.isRunning) {
                WorkoutActivity
                    .newIntent(this, WorkoutManager.workoutType!!)
                    .apply {
                        this.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    }
            }
            else {
                Intent(this, SplashActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
            }
        } else {
            Intent(this, ExaminationActivity::class.java).apply {
                this.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
        }
        notificationBuilder?.setContentIntent(PendingIntent.getActivity(this,
            0, notificationIntent, PendingIntent.FLAG_IMMUTABLE))

        // Set notification to callback
        updateCallback = { seconds -> updateNotification(this, seconds) }

        // Build a notification
        startForeground(NOTIFICATION_ID, notificationBuilder?.build())
        (CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")).clearState()
        (CalbevoBluetoothManager.getInstance()
            ?: throw Exception("Singleton instance is not initialized!")).clearState()

        // Registration happens only after startForeground, so callbacks always find a built
        // notification.
        WorkoutManager.addListener(this)
        CalbevoSynchronizer.setProgressListener(this)
        LocationTracker.start(this)
        SynchronizationManager.getInstance().initialize(PeriodicTimer(),
                FileSessionUploader(applicationContext))

        // The collector gets this service before start, so the callbacks it makes into the show*
        // methods have a target.
        collector = MeasurementCollector.instance
        collector?.setService(this)
        collector?.start()

        NotificationHelper.registerListener(NotificationHelper)

        started = true

        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Reads the wear-on sound preference. When it is set, the builder switches to sound, vibration
     * and the loud channel for this one notify, and is then reset to silent. For example, with the
     * preference on, showLoose posts once on calbevo_channel_with_sound, and a later
     * updateTimestamp posts on calbevo_channel_without_sound.
     */
    private fun refreshNotificationSound() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val soundKey = resources.getString(R.string.calbevo_was_wear_on_key)
        val soundDefault = resources
                .getBoolean(R.bool.calbevo_was_wear_on_sound_default)
        val isSound = sharedPreferences.getBoolean(soundKey, soundDefault)

        if (isSound) {

            notificationBuilder?.setSound(soundUri)
            notificationBuilder?.setVibrate(vibrationPattern)
            notificationBuilder?.setChannelId("calbevo_channel_with_sound")
        }
        notificationManager?.notify(NOTIFICATION_ID, notificationBuilder?.build())
        notificationBuilder?.setSound(null)
        notificationBuilder?.setVibrate(null)
        notificationBuilder?.setChannelId("calbevo_channel_without_sound")
    }

    /**
     * Also resets the notification time to now; showLoose and showUpsideDown keep the previous
     * time.
     */
    fun showWearOn() {
        notificationBuilder?.setContentText(getString(R.string.calbevo_wear_on))
        notificationBuilder?.setWhen(System.currentTimeMillis())

        refreshNotificationSound()

    }

    fun showLoose() {
        notificationBuilder?.setContentText(getString(R.string.calbevo_loose))
        refreshNotificationSound()
    }

    /**
     * Delayed 500 ms and posted without the sound step; the title is also reset, which drops a
     * sync estimation title.
     */
    fun showNotConnected() {
        handler.postDelayed({
            notificationBuilder?.setContentTitle(getText(R.string.calbevo))
            notificationBuilder?.setContentText(getString(R.string.not_connected))
            notificationBuilder?.setWhen(System.currentTimeMillis())
            notificationManager?.notify(NOTIFICATION_ID, notificationBuilder?.build())
        }, 500)
    }

    /**
     * Delayed 500 ms like showNotConnected, but it goes through the sound preference.
     */
    fun showWearCalbevo() {
        handler.postDelayed({
            notificationBuilder?.setContentText(getString(R.string.wear_calbevo))
            notificationBuilder?.setWhen(System.currentTimeMillis())
            refreshNotificationSound()
        }, 500)
    }

    fun showUpsideDown() {
        notificationBuilder?.setContentText(getString(R.string.calbevo_upside_down))
        refreshNotificationSound()
    }

    /**
     * Workout callback: the content intent is rebuilt from the current WorkoutManager state, so
     * the tap target follows whether a workout is still running.
     */
    override fun onStopped() {
        notificationBuilder?.let { builder ->
            builder.setContentTitle(getText(R.string.calbevo))

            val intent = if (!AuthManager.getInstance().isSpecialMode) {
                if (WorkoutManager.isRunning) {
                    WorkoutActivity.
                        newIntent(this, WorkoutManager.workoutType!!).apply {
                            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    }
                }
                else {
                    Intent(this, SplashActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                }
            } else {
                Intent(this, ExaminationActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                }
            }

            builder.setContentIntent(PendingIntent.getActivity(this,
                0, intent, PendingIntent.FLAG_IMMUTABLE))
            notificationManager?.notify(NOTIFICATION_ID, builder.build())
        }
    }

    /**
     * Bumps only the notification time and reposts the current content silently.
     */
    fun updateTimestamp() {
        notificationBuilder?.setWhen(System.currentTimeMillis())
        notificationManager?.notify(NOTIFICATION_ID, notificationBuilder?.build())
    }

    /**
     * Ignored while a sync is in the start state, so the sync estimation title set by
     * onSyncProgress is not overwritten on each tick.
     */
    override fun onTick(tick: Int) {
        if (CalbevoSynchronizer.syncState != SyncState.start) {
            notificationBuilder?.let { builder ->
                builder.setContentTitle("Workout started")

                val intent = if (!AuthManager.getInstance().isSpecialMode) {
                    if (WorkoutManager.isRunning) {
                        WorkoutActivity.
                        newIntent(this, WorkoutManager.workoutType!!).apply {
                            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        }
                    }
                    else {
                        Intent(this, SplashActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                    }
                } else {
                    Intent(this, ExaminationActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    }
                }

                builder.setContentIntent(PendingIntent.getActivity(this,
                    0, intent, PendingIntent.FLAG_IMMUTABLE))
                notificationManager?.notify(NOTIFICATION_ID, builder.build())
            }
        }
    }

    override fun onDistanceChanged(distance: Float, locationList: List<Location>) {
    }

    override fun onSyncProgress(state: SyncState, progress: Int) {
        when(state) {
            SyncState.start -> {
                // A progress of 0 leaves the current title; only positive progress shows the
                // estimation text.
                if (progress > 0) {
                    notificationBuilder?.setContentTitle(CalbevoSynchronizer.getSyncEstimationText(resources))
                    notificationManager?.notify(NOTIFICATION_ID, notificationBuilder?.build())
                }
            }

            SyncState.stop -> {
                // Restored after 500 ms; end and empty restore it at once.
                handler.postDelayed( {
                    notificationBuilder?.setContentTitle(getText(R.string.calbevo))
                    notificationManager?.notify(NOTIFICATION_ID, notificationBuilder?.build())
                }, 500)
            }

            SyncState.end -> {
                notificationBuilder?.setContentTitle(getText(R.string.calbevo))
                notificationManager?.notify(NOTIFICATION_ID, notificationBuilder?.build())
            }

            SyncState.empty -> {
                notificationBuilder?.setContentTitle(getText(R.string.calbevo))
                notificationManager?.notify(NOTIFICATION_ID, notificationBuilder?.build())
            }
        }
    }

    companion object {

        /**
         * Shared across instances; released by both teardown paths and by
         * clearExaminationViewModel.
         */
        var examinationViewModel: ExaminationViewModel? = null

        /**
         * A single ID, so every notify replaces the one foreground notification instead of adding
         * another.
         */
        private val NOTIFICATION_ID = 35776

        /**
         * Set in onStartCommand and nulled in onDestroy; callers pass the elapsed seconds, or null
         * to restore the default title.
         */
        var updateCallback: ((seconds: Int?) -> Unit)? = null

        fun createIntent(context: Context) : Intent {
            AppLogger.log("newInstance")
            return Intent(context, CalbevoMeasurementsService::class.java)
        }

        /**
         * Does nothing while a sync is in the start state. A non-null seconds value sets the fixed
         * in-progress title; null restores the default title. Either case reposts under
         * NOTIFICATION_ID.
         */
        fun updateNotification(service: CalbevoMeasurementsService, seconds: Int?) {

            if (CalbevoSynchronizer.syncState != SyncState.start) {
                if (seconds != null) {
                    TimeFormatter.format(
                        seconds,
                        TimeFormatter.Visibility.WhenNotZero,
                        TimeFormatter.Visibility.WhenNotZero,
                        TimeFormatter.Visibility.Show,
                        TimeFormatter.SeparatorStyle.ShortNames
                    )
                    service.notificationBuilder?.setContentTitle("Badanie w trakcie")
                } else {
                    service.notificationBuilder?.setContentTitle(service.getText(R.string.calbevo))
                }
                service.notificationManager?.notify(NOTIFICATION_ID, service.notificationBuilder?.build())
            }
        }

        /**
         * Same release as the teardown paths; safe to call when the view model is already null.
         */
        fun clearExaminationViewModel() {
            AppLogger.log("removeExaminationViewModel")
            examinationViewModel?.release()
            examinationViewModel = null
        }
    }
}
