/*
 * Discards each byte array it receives; its shared INSTANCE is the success handler for command
 * writes.
 */
package com.calbevo.sdk.communication;

import io.reactivex.functions.Consumer;

final class CommandSentConsumer<T> implements Consumer<byte[]> {
    public static final CommandSentConsumer INSTANCE = new CommandSentConsumer();

    @Override
    public final void accept(byte[] it) {
    }
}
