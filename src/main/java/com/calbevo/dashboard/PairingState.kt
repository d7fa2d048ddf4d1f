/*
 * The three stages of pairing, from scanning to paired.
 */
package com.calbevo.dashboard

enum  class PairingState {
    Scanning,
    Connecting,
    Paired
}
