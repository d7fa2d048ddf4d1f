/*
 * Detected exercise kinds coded 0 to 7, with plank reported as separate start and end events.
 */
package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

@Keep
public enum Exercise {
    pushUp(0),
    jump(1),
    sitUp(2),
    burpee(3),
    pullUp(4),
    squat(5),
    plankStart(6),
    plankEnd(7);
    
    private final int value;

    private Exercise(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
