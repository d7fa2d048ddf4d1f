/*
 * Shared error consumer that logs each received Throwable as an error with the message "Failed to
 * set time" and does not rethrow it.
 */
package com.calbevo.sdk.communication;

import com.calbevo.sdk.Logger;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class TimeSetErrorLogger<T> implements Consumer<Throwable> {
    public static final TimeSetErrorLogger INSTANCE = new TimeSetErrorLogger();

    TimeSetErrorLogger() {
    }

    @Override
    public void accept(Throwable e) {
        Logger logger = Logger.INSTANCE;
        Intrinsics.checkNotNullExpressionValue(e, "e");
        logger.error("Failed to set time", e);
    }
}
