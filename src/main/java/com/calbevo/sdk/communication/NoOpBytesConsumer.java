package com.calbevo.sdk.communication;

/**
 * Accepts every byte array and does nothing with it.
 */
final class NoOpBytesConsumer<T> implements e.a.v.d_2<byte[]> {
    public static final NoOpBytesConsumer INSTANCE = new NoOpBytesConsumer();

    NoOpBytesConsumer() {
    }

    @Override
    public void h(byte[] bytes) {
        // The received bytes are ignored.
    }
}
