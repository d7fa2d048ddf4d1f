/*
 * Callbacks for Bluetooth start, for scan start, stop and failure, and for each detected device
 * with its rssi.
 */
package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

@Keep
public interface CalbevoSDKDelegate {

    void onBluetoothStarted() ;

    void onDeviceScanStarted() ;

    void onDeviceScanStopped() ;

    void onScanFailed(int error) ;

    void onCalbevoDetected(Calbevo calbevo, int rssi) ;
}
