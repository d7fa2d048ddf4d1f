/*
 * Wear states coded 0 to 4, from placedProperly up to unknown; getValue returns the code.
 */
package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

@Keep
public enum WearState {
    placedProperly(0),
    placedUpsideDown(1),
    loose(2),
    detached(3),
    unknown(4);
    
    private final int value;

    private WearState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
