/*
 * Callback interface for device and processing events: live and past signal readings, sync and
 * wear state, firmware update progress, messages and commands. States and categories arrive as
 * plain ints, and no parameter names the device that sent them. Each method carries @Keep so that
 * code shrinking does not rename or strip it.
 */
package com.calbevo.sdk.algorithms;

import androidx.annotation.Keep;

@Keep
public interface IUserListener {

    @Keep
    void syncStateDidChange(int syncState);

    @Keep
    void wearStateDidChange(int wearState);

    /**
     * Reported separately from wearStateDidChange, with its own int code.
     */
    @Keep
    void pressureWearStateDidChange(int wearState);

    /**
     * Hands out a firmware chunk as a raw byte array, the only byte-array parameter in this
     * interface.
     */
    @Keep
    void sendFirmwareChunk(byte[] firmwareChunk);

    @Keep
    void didReceiveECG(long timestamp, float[] ecg);

    @Keep
    void didReceiveRespiration(long timestamp, float[] respiration);

    @Keep
    void didReceiveSkinTemperature(long timestamp, float skinTemperature);

    @Keep
    void didReceiveBatteryLevel(int batteryLevel);

    @Keep
    void didReceiveSoundVolume(long timestamp, int soundVolume);

    @Keep
    void didReceiveSoundFeatures(float[] soundFeatures);

    @Keep
    void didReceiveOrientation(long timestamp, float pitch, float roll, float yaw, int bodyPosition);

    @Keep
    void didReceivePressure(long timestamp, int[] pressure);

    @Keep
    void didReceiveAccelerometer(long timestamp, float x, float y, float z);

    @Keep
    void didReceiveGyroscope(long timestamp, float x, float y, float z);

    @Keep
    void didReceiveMagnetometer(long timestamp, float x, float y, float z);

    @Keep
    void didReceiveQuaternion(long timestamp, float w, float x, float y, float z);

    @Keep
    void didReceiveActivity(long timestamp, int activity);

    @Keep
    void didReceiveSteps(long timestamp, long steps);

    @Keep
    void didReceiveHeartRate(long timestamp, int[] intervals, int count);

    @Keep
    void didReceiveRespirationRate(long timestamp, int respirationRate);

    @Keep
    void didDetectUserEvent();

    @Keep
    void didDetectExercise(int exercise);

    /**
     * The past callbacks for ECG, respiration, skin temperature, activity, steps, heart rate and
     * respiration rate take the same parameters as their live counterparts.
     */
    @Keep
    void didReceivePastECG(long timestamp, float[] ecg);

    @Keep
    void didReceivePastRespiration(long timestamp, float[] respiration);

    @Keep
    void didReceivePastSkinTemperature(long timestamp, float skinTemperature);

    @Keep
    void didReceivePastActivity(long timestamp, int activity);

    @Keep
    void didReceivePastSteps(long timestamp, long steps);

    @Keep
    void didReceivePastHeartRate(long timestamp, int[] intervals, int count);

    @Keep
    void didReceivePastRespirationRate(long timestamp, int respirationRate);

    @Keep
    void didReceiveMessage(String header, String message);

    @Keep
    void didReceiveCommand();

    @Keep
    void didReceiveUnsynchronizedSize(int unsynchronizedSize);

    /**
     * Firmware update reporting: progress comes as an int, failures as an int error code, and a
     * final no-argument call marks the end of the update.
     */
    @Keep
    void didReceiveUpdateProgress(int progress);

    @Keep
    void didReceiveUpdateError(int error);

    @Keep
    void didFinishUpdate();
}
