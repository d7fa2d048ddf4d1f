/*
 * Receives the notification Observable set up for a characteristic. Only when that
 * characteristic's UUID equals the owner's command UUID does it tell the owner's peripheral
 * delegate that the peripheral is connected. The Observable itself is never subscribed to here,
 * and for any other characteristic nothing happens.
 */
package com.calbevo.sdk.communication;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class ConnectedNotificationConsumer<T> implements Consumer<Observable<byte[]>> {
    final CalbevoGattCallback owner;
    final BluetoothGattCharacteristic characteristic;

    ConnectedNotificationConsumer(CalbevoGattCallback outer, BluetoothGattCharacteristic gattCharacteristic) {
        owner = outer;
        characteristic = gattCharacteristic;
    }

    @Override
    public void accept(Observable<byte[]> observable) {
        BluetoothGattCharacteristic gattCharacteristic = characteristic;
        Intrinsics.checkNotNullExpressionValue(gattCharacteristic, "characteristic");
        // Connection is reported only once the command characteristic's notification is set up; a
        // null delegate means no call.
        if (Intrinsics.areEqual(gattCharacteristic.getUuid(), CalbevoGattCallback.getCmdUuid())) {
            CalbevoPeripheralDelegate delegate = CalbevoGattCallback.getPeripheralDelegate(owner);
            if (delegate != null) {
                delegate.didConnectPeripheral();
            }
        }
    }
}
