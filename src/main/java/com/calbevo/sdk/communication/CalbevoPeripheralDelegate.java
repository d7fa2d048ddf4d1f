/*
 * Lower-level callback interface that receives device data as raw byte arrays, one method per kind
 * of data, along with connection events, error strings and a reconnect request. getCurrentTime is
 * the only method that returns a value, an int supplied by the implementer.
 */
package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

@Keep
public interface CalbevoPeripheralDelegate {

    void didConnectPeripheral() ;

    void didDisconnectPeripheral() ;

    int getCurrentTime() ;

    /**
     * Device information fields also arrive as raw packets, not as strings.
     */
    void onManufactureNamePacket(byte[] packet) ;

    void onHardwareRevisionPacket(byte[] packet) ;

    void onSerialNumberPacket(byte[] packet) ;

    void onFirmwareRevisionPacket(byte[] packet) ;

    void didReceiveECG(byte[] data) ;

    void didReceiveRespiration(byte[] data) ;

    void didReceiveHeartRateData(byte[] data) ;

    void didReceiveBatteryStatus(byte[] data) ;

    void didReceiveSoundFeatures(byte[] data) ;

    void didReceiveSoundVolume(byte[] data) ;

    void didReceiveOrientation(byte[] data) ;

    void didReceivePressure(byte[] data) ;

    void didReceiveIMUValues(byte[] data) ;

    void didReceiveSteps(byte[] data) ;

    void didReceiveHealthThermometer(byte[] data) ;

    void didReceiveCMD(byte[] data) ;

    void didReceiveError(String error) ;

    void didReceiveSkinTemperature(byte[] data) ;

    void reconnect() ;

    void didReceiveActivity(byte[] data) ;
}
