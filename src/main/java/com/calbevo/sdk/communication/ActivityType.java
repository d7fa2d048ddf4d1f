/*
 * Activity categories whose codes are distinct powers of two, so each one sets a single bit;
 * WALKING and CYCLING together give 2|8 = 10.
 */
package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

@Keep
public enum ActivityType {
    AUTOMOTIVE(1),
    WALKING(2),
    RUNNING(4),
    CYCLING(8),
    STILL(16);
    
    private final int value;

    private ActivityType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
