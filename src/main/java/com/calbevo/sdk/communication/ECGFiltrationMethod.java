/*
 * ECG filtering choices, coded 0 for normal and 1 for aggresive and read through getValue.
 */
package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

@Keep
public enum ECGFiltrationMethod {
    normal(0),
    aggresive(1);
    
    private final int value;

    private ECGFiltrationMethod(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
