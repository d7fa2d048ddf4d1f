package com.calbevo.sdk.communication;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Forwards each notification payload, together with its characteristic, to the owning callback's
 * dispatcher.
 */
final class CharacteristicWriter<T> implements e.a.v.d_2<byte[]> {
    final CalbevoGattCallback.NotificationDataConsumer owner;

    final BluetoothGattCharacteristic characteristic;

    CharacteristicWriter(CalbevoGattCallback.NotificationDataConsumer outer, BluetoothGattCharacteristic ch1) {
        owner = outer;
        characteristic = ch1;
    }

    @Override
    public void h(byte[] bytes) {
        owner.gattCallback.dispatchNotification(characteristic, bytes);
    }
}
