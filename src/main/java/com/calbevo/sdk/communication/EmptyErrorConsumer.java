package com.calbevo.sdk.communication;

/**
 * Swallows the error: nothing is logged or rethrown.
 */
final class EmptyErrorConsumer<T> implements e.a.v.d_2 {
    public static final EmptyErrorConsumer INSTANCE = new EmptyErrorConsumer();

    EmptyErrorConsumer() {
    }

    @Override
    public void h(Object o) {
        Throwable error = (Throwable) o;
    }
}
