package com.calbevo.sdk.communication;

import android.bluetooth.BluetoothGattCharacteristic;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports a connected peripheral once notifications for a characteristic are ready.
 */
final class ConnectedNotificationConsumer<T> implements e.a.v.d_2 {
    final CalbevoGattCallback.NotificationDataConsumer owner;
    final BluetoothGattCharacteristic characteristic;

    ConnectedNotificationConsumer(CalbevoGattCallback.NotificationDataConsumer outer, BluetoothGattCharacteristic ch1) {
        owner = outer;
        characteristic = ch1;
    }

    @Override
    public void h(Object o) {
        e.a.i_2 observable = (e.a.i_2) o;
        BluetoothGattCharacteristic gattCharacteristic = characteristic;
        Intrinsics.checkNotNullExpressionValue(gattCharacteristic, "characteristic");
        // Only the CMD characteristic triggers didConnectPeripheral. Every other characteristic
        // does nothing here.
        if (Intrinsics.areEqual(gattCharacteristic.getUuid(), CalbevoGattCallback.getCmdUuid())) {
            CalbevoPeripheralDelegate delegate = CalbevoGattCallback.getPeripheralDelegate(owner.gattCallback);
            if (delegate != null) {
                delegate.didConnectPeripheral();
            }
        }
    }
}
