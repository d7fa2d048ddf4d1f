/*
 * Posts a band-disconnected message. When the app flavor is 2, the message waits fifteen seconds
 * in a coroutine, so cancelling before then suppresses it. Otherwise it shows at once.
 */
package com.calbevo.covid19.examination

import com.calbevo.CalbevoApplication
import com.calbevo.log.AppLogger
import com.calbevo.managers.NotificationHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ExaminationNotifications {

    /**
     * Set only on the delayed path, so cancelling does nothing until that path has run.
     */
    private var notificationJob: Job? = null

    fun cancelJob() {
        notificationJob?.cancel()
    }

    fun onAidmedDisconnected() {
        if (CalbevoApplication.appFlavor == 2) {
            notificationJob = GlobalScope.launch {
                delay(15 * 1000)
                AppLogger.log("Aidmed timeout, showing notification about disconnected")
                NotificationHelper.showMessage("Utracono połączenie z opaską Aidmed")
            }
        } else {
            NotificationHelper.showMessage("Utracono połączenie z opaską Aidmed")
        }
    }

    fun stopNotifications() {
        notificationJob?.cancel()
    }


}
