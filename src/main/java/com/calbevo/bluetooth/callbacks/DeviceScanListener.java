package com.calbevo.bluetooth.callbacks;

import com.calbevo.listeners.BaseListener;
import com.calbevo.sdk.communication.Calbevo;

public interface DeviceScanListener extends BaseListener {
    void onDeviceScanStarted();

    void onDeviceScanStopped();

    void onScanFailed(int error);

    /**
     * rssi is a boxed Integer here, unlike the int in CalbevoSDKDelegate.
     */
    void onCalbevoDetected(Calbevo calbevo, Integer rssi);
}
