/*
 * Discards each notification value it receives; its shared INSTANCE is the success handler for
 * notification subscriptions.
 */
package com.calbevo.sdk.communication;

import io.reactivex.functions.Consumer;

final class NotificationDataConsumer<T> implements Consumer<byte[]> {

    public static final NotificationDataConsumer INSTANCE = new NotificationDataConsumer();

    @Override
    public final void accept(byte[] data) {
    }

}
