/*
 * Callback carrying no data; implementers learn only that it was invoked.
 */
package com.calbevo.listeners.device

interface ActionListener {
    fun onAction()
}
