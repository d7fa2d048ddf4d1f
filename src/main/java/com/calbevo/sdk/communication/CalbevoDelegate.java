/*
 * Per-device callback interface for signal data, connection changes, messages, commands, errors,
 * and detected exercises or user events. Timestamps are longs, and samples come as float arrays or
 * scalars. Heart rate comes as an int array of intervals with a count.
 */
package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

/**
 * Compared with IUserListener, wear state, body position, activity and exercise arrive as enums,
 * and most calls name the ICalbevo they concern.
 */
@Keep
public interface CalbevoDelegate {

    public void wearStateDidChange(ICalbevo calbevo, WearState wearState) ;

    public void didReceiveECG(ICalbevo calbevo, long timestamp, float[] ecg) ;

    public void didReceiveRespiration(ICalbevo calbevo, long timestamp, float[] respiration) ;

    public void didReceiveSteps(ICalbevo calbevo, long timestamp, long steps) ;

    /**
     * Orientation carries pitch, roll and yaw as floats, plus the BodyPosition, in the same call.
     */
    public void didReceiveOrientation(ICalbevo calbevo, long timestamp, float pitch, float roll, float yaw, BodyPosition bodyPosition) ;

    public void didReceiveAccelerometer(ICalbevo calbevo, long timestamp, float x, float y, float z) ;

    public void didReceiveGyroscope(ICalbevo calbevo, long timestamp, float x, float y, float z) ;

    public void didReceiveMagnetometer(ICalbevo calbevo, long timestamp, float x, float y, float z) ;

    /**
     * Quaternion puts a w component ahead of x, y and z. Even without the public modifier this
     * method is public, as every interface method is.
     */
    void didReceiveQuaternion(ICalbevo calbevo, long timestamp, float w, float x, float y, float z) ;

    public void didReceiveActivity(ICalbevo calbevo, long timestamp, ActivityType activity) ;

    public void didReceiveSkinTemperature(ICalbevo calbevo, long timestamp, float skinTemperature) ;

    public void didReceiveBatteryLevel(ICalbevo calbevo, int batteryLevel) ;

    public void didReceiveHeartRate(ICalbevo calbevo, long timestamp, int[] intervals, int count);

    public void didReceiveRespirationRate(ICalbevo calbevo, long timestamp, int respirationRate) ;

    public void didReceiveSoundVolume(ICalbevo calbevo, long timestamp, int soundVolume) ;

    /**
     * Messages come as a pair of strings, a header and a body.
     */
    public void didReceiveMessage(ICalbevo calbevo, String header, String message) ;

    public void didReceiveCommand(ICalbevo calbevo) ;

    /**
     * Connection and disconnection are reported with the ICalbevo whose state changed.
     */
    public void didConnectCalbevo(ICalbevo calbevo) ;

    public void didDisconnectCalbevo(ICalbevo calbevo) ;

    /**
     * didReceiveError and didDetectUserEvent take no ICalbevo, so an implementer cannot tell which
     * device raised them.
     */
    public void didReceiveError(String error) ;

    public void didDetectExercise(ICalbevo calbevo, Exercise exercise) ;

    public void didDetectUserEvent() ;
}
