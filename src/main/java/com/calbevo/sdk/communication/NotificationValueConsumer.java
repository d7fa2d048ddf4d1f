/*
 * Adapts an RxJava byte-array stream to the GATT callback. Each emitted payload goes to
 * dispatchNotification together with the characteristic fixed at construction, so one consumer
 * serves one characteristic's subscription.
 */
package com.calbevo.sdk.communication;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Consumer;

/**
 * Forwards each notification payload, together with its characteristic, to the owning callback's
 * dispatcher.
 */
final class NotificationValueConsumer<T> implements Consumer<byte[]> {
    final CalbevoGattCallback owner;

    final BluetoothGattCharacteristic characteristic;

    NotificationValueConsumer(CalbevoGattCallback outer, BluetoothGattCharacteristic gattCharacteristic) {
        owner = outer;
        characteristic = gattCharacteristic;
    }

    @Override
    public void accept(byte[] bytes) {
        owner.dispatchNotification(characteristic, bytes);
    }
}
