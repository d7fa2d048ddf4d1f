/*
 * Consumer for RxJava's global plugin error hook. It ignores UndeliverableExceptions whose cause
 * is a BleException and rethrows every other Throwable wrapped in a RuntimeException.
 */
package com.calbevo.sdk.communication;

import com.polidea.rxandroidble2.exceptions.BleException;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

final class UndeliverableErrorHandler<T> implements Consumer<Throwable> {
    public static final UndeliverableErrorHandler INSTANCE = new UndeliverableErrorHandler();

    UndeliverableErrorHandler() {
    }

    @Override
    public void accept(Throwable error) {
        // A BLE error that no subscriber could receive is dropped; any other Throwable, including
        // an undeliverable one with a different cause, still fails loudly.
        if (!(error instanceof UndeliverableException) || !(error.getCause() instanceof BleException)) {
            throw new RuntimeException("Unexpected Throwable in RxJavaPlugins error handler", error);
        }
    }
}
