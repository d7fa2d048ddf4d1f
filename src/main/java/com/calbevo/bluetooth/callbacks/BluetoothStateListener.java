/*
 * Single callback telling a listener that Bluetooth has started.
 */
package com.calbevo.bluetooth.callbacks;

import com.calbevo.listeners.BaseListener;

public interface BluetoothStateListener extends BaseListener {
    void onBluetoothStarted();
}
