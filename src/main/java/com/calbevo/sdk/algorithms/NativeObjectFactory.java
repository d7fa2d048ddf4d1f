package com.calbevo.sdk.algorithms;

import androidx.annotation.Keep;

public final class NativeObjectFactory {
    public static final NativeObjectFactory INSTANCE = new NativeObjectFactory();

    /**
     * Returns the raw long from the native call. The static block loads calbevo, so class
     * initialization fails if the library is absent.
     */
    public final long createSDK() {
        return newCalbevoSDK();
    }

    @Keep
    private final native long newCalbevoSDK();

    private NativeObjectFactory() {
    }

    static {
        System.loadLibrary("calbevo");
    }
}
