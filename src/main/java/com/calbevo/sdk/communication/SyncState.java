/*
 * Synchronization states coded 0 to 3: start, end, stop and empty.
 */
package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

@Keep
public enum SyncState {
    start(0),
    end(1),
    stop(2),
    empty(3);
    
    private final int value;

    private SyncState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
