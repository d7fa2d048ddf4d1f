package com.calbevo.sdk.communication;

import com.calbevo.sdk.Logger;

import kotlin.jvm.internal.Intrinsics;

/**
 * Logs a failed time-set call with its throwable instead of letting it propagate.
 */
final class TimeSetErrorLogger<T> implements e.a.v.d_2 {
    public static final TimeSetErrorLogger INSTANCE = new TimeSetErrorLogger();

    TimeSetErrorLogger() {
    }

    @Override
    public void h(Object o) {
        Throwable e = (Throwable) o;
        Logger logger = Logger.INSTANCE;
        Intrinsics.checkNotNullExpressionValue(e, "e");
        logger.error("Failed to set time", e);
    }
}
