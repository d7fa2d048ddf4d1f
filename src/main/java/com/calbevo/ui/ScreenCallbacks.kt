/*
 * A pair of callbacks a screen uses to report an action or a cancellation.
 */
package com.calbevo.ui

interface ScreenCallbacks {

    fun onAction()

    fun onCancel()
}
