/*
 * Shared error consumer that discards every Throwable, so a subscription using it neither logs nor
 * rethrows errors.
 */
package com.calbevo.sdk.communication;

import io.reactivex.functions.Consumer;

final class EmptyErrorConsumer<T> implements Consumer<Throwable> {
    public static final EmptyErrorConsumer INSTANCE = new EmptyErrorConsumer();

    EmptyErrorConsumer() {
    }

    @Override
    public void accept(Throwable error) {
    }
}
