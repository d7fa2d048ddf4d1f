/*
 * Callback delivering one ActivityType value, and it is also a BaseListener.
 */
package com.calbevo.listeners.device

import com.calbevo.listeners.BaseListener
import com.calbevo.sdk.communication.ActivityType

interface ActivityTypeListener : BaseListener {
    fun onActivityType(activityType: ActivityType)
}
