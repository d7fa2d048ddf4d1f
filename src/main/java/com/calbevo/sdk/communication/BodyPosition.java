/*
 * Body positions mapped to codes 0 through 4, with undefined as 0, so each code equals the
 * constant's ordinal.
 */
package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

@Keep
public enum BodyPosition {
    undefined(0),
    front(1),
    back(2),
    leftSide(3),
    rightSide(4);
    
    private final int value;

    private BodyPosition(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
