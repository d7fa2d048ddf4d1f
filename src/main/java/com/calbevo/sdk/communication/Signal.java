/*
 * Signal kinds coded 0 through 12 in declaration order, so each code equals the constant's
 * ordinal, from ecg at 0 to pressure at 12.
 */
package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

@Keep
public enum Signal {
    ecg(0),
    respiration(1),
    temperature(2),
    motion(3),
    battery(4),
    activity(5),
    orientation(6),
    steps(7),
    heartRate(8),
    healthThermometer(9),
    soundVolume(10),
    CMD(11),
    pressure(12);
    
    private final int value;

    private Signal(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
