/*
 * States that PulsoxManager pushes to listeners. DataState keeps the reading as value, but extra
 * is not stored.
 */
package com.calbevo.managers

sealed class PulsoxState {
    object DisconnectedState : PulsoxState()
    object ConnectedState : PulsoxState()
    object ConnectingState : PulsoxState()
    object LostConnectionState : PulsoxState()
    class DataState(val value: Int, extra: Int) : PulsoxState()
}
