/*
 * Discards each Boolean it receives; its shared INSTANCE serves as a do-nothing success handler.
 */
package com.calbevo.sdk.communication;

import io.reactivex.functions.Consumer;

final class BooleanIgnoreConsumer<T> implements Consumer<Boolean> {
    public static final BooleanIgnoreConsumer INSTANCE = new BooleanIgnoreConsumer<>();

    @Override
    public final void accept(Boolean it) {
    }
}
