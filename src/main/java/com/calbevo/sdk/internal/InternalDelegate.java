/*
 * Every callback except the firmware one receives the device that produced the data. The firmware
 * answer carries only the updatable flag and the version, with the same signature as
 * UpdateManager.didReceiveFirmwareInformation.
 */
package com.calbevo.sdk.internal;

import androidx.annotation.Keep;

import com.calbevo.sdk.communication.ICalbevo;
import com.calbevo.sdk.communication.WearState;

/** Device data that the public CalbevoDelegate does not carry. */
@Keep
public interface InternalDelegate {

    void didReceivePressure(ICalbevo calbevo, long timestamp, int[] values);

    void didReceiveSoundFeatures(ICalbevo calbevo, float[] values);

    void pressureWearStateDidChange(ICalbevo calbevo, WearState state);

    void didReceiveFirmwareInformation(boolean updatable, String updatableVersion);
}
