package com.calbevo.covid19.examination.connection

import com.calbevo.managers.PulsoxManager
import kotlinx.coroutines.flow.MutableStateFlow

class ConnectionStateHolder {
    val state = MutableStateFlow(ConnectionState.NotConnected)
    val loading = MutableStateFlow(false)

    /**
     * Each call starts a new scan with its own listener. Nothing here sets loading to true; it is
     * reset to false only on connect.
     */
    fun connect() {
        PulsoxManager.instance.startScan(object : PulsoxManager.ConnectionListener {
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
