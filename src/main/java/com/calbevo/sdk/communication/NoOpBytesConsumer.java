/*
 * Shared success consumer for byte-array streams that does nothing, for subscriptions needing a
 * handler but no result.
 */
package com.calbevo.sdk.communication;

import io.reactivex.functions.Consumer;

final class NoOpBytesConsumer<T> implements Consumer<byte[]> {
    public static final NoOpBytesConsumer INSTANCE = new NoOpBytesConsumer();

    NoOpBytesConsumer() {
    }

    @Override
    public void accept(byte[] bytes) {
        // The received bytes are ignored.
    }
}
