/*
 * BaseListener callback whose onRespirationRate receives a single integer count.
 */
package com.calbevo.listeners.device

import com.calbevo.listeners.BaseListener

interface CountListener : BaseListener {
    fun onRespirationRate(count: Int)
}
