package com.calbevo.covid19.examination.connection

import com.calbevo.managers.PulsoxManager
import kotlinx.coroutines.flow.MutableStateFlow

class ConnectionStateHolder {
    val state = MutableStateFlow(ConnectionState.NotConnected)
    val loading = MutableStateFlow(false)

    /**
     * Each call starts a new scan with its own listener. loading shows the pairing dialog from
     * the start of the scan until the pulse oximeter connects.
     */
    fun connect() {
        loading.value = true
        PulsoxManager.startScan(object : PulsoxManager.ConnectionListener {
            override fun onScanStarted() {
                state.value = ConnectionState.Scanning
            }

            override fun onDeviceFound() {
                state.value = ConnectionState.Connecting
            }

            override fun onConnected() {
                state.value = ConnectionState.Connected
                loading.value = false
            }
        })
    }
}
