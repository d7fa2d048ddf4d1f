package com.calbevo.covid19.examination.connection

/**
 * Declared in the order a connection advances; code switching on ordinals relies on this order.
 */
enum class ConnectionState { NotConnected, Scanning, Connecting, Connected }

/** The pairing dialog's stages are the ConnectionState values. */
typealias ConnectionStage = ConnectionState
