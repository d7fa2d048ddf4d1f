/*
 * Generic BaseListener callback that delivers one float value per invocation.
 */
package com.calbevo.listeners.device

import com.calbevo.listeners.BaseListener

interface ValueListener : BaseListener {
    fun onValue(value: Float)
}
