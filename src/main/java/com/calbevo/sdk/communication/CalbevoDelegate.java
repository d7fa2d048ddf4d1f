package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

/**
 * Compared with IUserListener, wear state, body position, activity and exercise arrive as enums,
 * and most calls name the ICalbevo they concern.
 */
@Keep
public interface CalbevoDelegate {

    public void wearStateDidChange(ICalbevo calbeVo, WearState wearState) ;

    public void didReceiveECG(ICalbevo calbeVo, long timestamp, float[] ecg) ;

    public void didReceiveRespiration(ICalbevo calbeVo, long timestamp, float[] respiration) ;

    public void didReceiveSteps(ICalbevo calbeVo, long timestamp, long steps) ;

    public void didReceiveOrientation(ICalbevo calbeVo, long timestamp, float pitch, float roll, float yaw, BodyPosition bodyPosition) ;

    public void didReceiveAccelerometer(ICalbevo calbeVo, long timestamp, float x, float y, float z) ;

    public void didReceiveGyroscope(ICalbevo calbeVo, long timestamp, float x, float y, float z) ;

    public void didReceiveMagnetometer(ICalbevo calbeVo, long timestamp, float x, float y, float z) ;

    /**
     * Interface methods are implicitly public, so this matches the others without the modifier.
     */
    void didReceiveQuaternion(ICalbevo calbeVo, long timestamp, float w, float x, float y, float z) ;

    public void didReceiveActivity(ICalbevo calbeVo, long timestamp, ActivityType activity) ;

    public void didReceiveSkinTemperature(ICalbevo calbeVo, long timestamp, float skinTemperature) ;

    public void didReceiveBatteryLevel(ICalbevo calbeVo, int batteryLevel) ;

    public void didReceiveHeartRate(ICalbevo calbeVo, long timestamp, int[] intervals, int count);

    public void didReceiveRespirationRate(ICalbevo calbeVo, long timestamp, int respirationRate) ;

    public void didReceiveSoundVolume(ICalbevo calbeVo, long timestamp, int soundVolume) ;

    public void didReceiveMessage(ICalbevo calbeVo, String header, String message) ;

    public void didReceiveCommand(ICalbevo calbeVo) ;

    public void didConnectCalbevo(ICalbevo calbeVo) ;

    public void didDisconnectCalbevo(ICalbevo calbeVo) ;

    /**
     * didReceiveError and didDetectUserEvent take no ICalbevo, so an implementer cannot tell which
     * device raised them.
     */
    public void didReceiveError(String error) ;

    public void didDetectExercise(ICalbevo calbeVo, Exercise exercise) ;

    public void didDetectUserEvent() ;
}
